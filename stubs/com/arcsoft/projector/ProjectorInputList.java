/*
 * Stand-in for a projector's web page of its inputs (HTTP 80, GET /InputList.xml): one entry per
 * input with its icon index, name and the 13-byte control-port frame (as hex) that selects it,
 * which ProjectorControlChannel answers.
 */
package com.arcsoft.projector;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ProjectorInputList {
	static final int PORT = 80;
	/** id, icon index, name, frame of each input. */
	static final String[][] INPUTS = {
			{"COMPUTER_IN1", "0", "COMPUTER IN1", "0xBEEF030600FED2010000200000"},
			{"COMPUTER_IN2", "4", "COMPUTER IN2", "0xBEEF0306003ED0010000200400"},
			{"HDMI1", "3", "HDMI 1", "0xBEEF0306000ED2010000200300"},
			{"HDMI2", "13", "HDMI 2", "0xBEEF0306006ED6010000200D00"},
			{"VIDEO", "1", "VIDEO", "0xBEEF0306006ED3010000200100"},
			{"USB_TYPE_A", "6", "USB TYPE A", "0xBEEF0306005ED1010000200600"},
			{"LAN", "11", "LAN", "0xBEEF030600CED5010000200B00"}};

	private final ProjectorStandIn mProjector;
	private HttpServer mServer;

	ProjectorInputList(ProjectorStandIn projector) {
		mProjector = projector;
	}

	void start() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress(mProjector.address, PORT), 10);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			mProjector.log("http " + exchange.getRequestMethod() + " " + path);
			byte[] body = path.equals("/InputList.xml") ? xml().getBytes(StandardCharsets.UTF_8) : new byte[0];
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
	}

	/** Takes the page off line (the projector's web server down); the stand-in's stop() calls it too. */
	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	private String xml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PJINFO format=\"iMX\"><PJINFO_ID>")
				.append(mProjector.uuid).append("</PJINFO_ID><PJINFO_VERSION>1.0</PJINFO_VERSION><PJINFO_INPUTNUM>")
				.append(INPUTS.length).append("</PJINFO_INPUTNUM><INPUT_LIST>");
		for (int i = 0; i < INPUTS.length; i++) {
			String[] in = INPUTS[i];
			sb.append("<input><inputID>").append(in[0]).append("</inputID><inputNumber>").append(i + 1)
					.append("</inputNumber><inputIcon>").append(in[1]).append("</inputIcon><inputName>").append(in[2])
					.append("</inputName><inputCustomName>").append(in[2]).append("</inputCustomName><inputCommand>")
					.append(in[3]).append("</inputCommand></input>");
		}
		return sb.append("</INPUT_LIST></PJINFO>\n").toString();
	}
}
