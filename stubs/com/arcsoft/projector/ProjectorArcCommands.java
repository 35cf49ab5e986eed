/*
 * Stand-in for a projector's answers to the app's ARC_* commands (a vendor action of the
 * projector's renderer; see ProjectorStandIn). Commands and answers are ';'-separated fields with
 * \ ; , escaped by '\'. The answers come from the projector's own state: the controllers (phones)
 * connected to it, the moderator and the presenter, the display mode; the moderator and
 * presentation passwords are settings. Changes are told to the controllers as notices.
 */
package com.arcsoft.projector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProjectorArcCommands {
	/** Answer codes of ARC_REQUEST_PUSH. */
	private static final int WRONG_PASSWORD = -1, NO_SUCH_DMC = 2018, OUTPUT_OFF = 2019, NOT_PRESENTER = 2021;

	private static final class Controller {
		String uuid, name, ip, mac;
		int index = -1;
		boolean display;
		ProjectorStandIn.Session session;
	}

	private final ProjectorStandIn mProjector;
	private final Map<String, Controller> mControllers = new LinkedHashMap<String, Controller>();
	String moderator;
	String presenter;
	private int mDisplayMode;
	/** The URLs of the background music it plays during a slideshow (ARC_BACKGROUND_MUSIC), none when off. */
	volatile List<String> music = new ArrayList<String>();

	ProjectorArcCommands(ProjectorStandIn projector) {
		mProjector = projector;
	}

	private String setting(String key, String def) {
		return mProjector.settings.getProperty(key, def);
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,");
	}

	/** Splits on the ';' that are not escaped and unescapes each field. */
	static List<String> split(String text) {
		List<String> fields = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				sb.append(text.charAt(++i));
			} else if (c == ';') {
				fields.add(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		if (sb.length() > 0) {
			fields.add(sb.toString());
		}
		return fields;
	}

	private String entry(Controller c) {
		return c.uuid + "," + escape(c.name) + "," + c.index + "," + c.ip + (c.display ? ",1" : ",0");
	}

	private void listChanged(int op, Controller c) {
		mProjector.notice("ARC_DMC_LIST_CHANGED;" + mProjector.uuid + ";" + op + ";" + c.uuid + "," + escape(c.name) + "," + c.index + "," + c.ip, null);
	}

	private void setModerator(String dmc) {
		moderator = dmc;
		for (Controller c : mControllers.values()) {
			c.display = dmc == null || c.uuid.equals(dmc);
		}
		mProjector.notice("ARC_MODERATOR_CHANGED;" + mProjector.uuid + ";" + (dmc == null ? "null" : dmc), null);
	}

	private void remove(String dmc) {
		Controller c = mControllers.remove(dmc);
		if (c == null) {
			return;
		}
		listChanged(1, c);
		if (dmc.equals(moderator)) {
			setModerator(null);
		}
		if (dmc.equals(presenter)) {
			presenter = null;
		}
	}

	synchronized void sessionClosed(ProjectorStandIn.Session s) {
		for (Controller c : new ArrayList<Controller>(mControllers.values())) {
			if (c.session == s) {
				remove(c.uuid);
			}
		}
	}

	/** Answers one command: the error code (0, or 501 for a command it does not know) and the result text; null for one it leaves unanswered. */
	synchronized String[] handle(ProjectorStandIn.Session from, String command) {
		List<String> f = split(command);
		String name = f.get(0);
		boolean unanswered = Arrays.asList(setting("unanswered", "").split(",")).contains(name);
		mProjector.log("command " + command);
		mProjector.arcCommands.add(command);
		if (unanswered) {
			mProjector.log("leaves " + name + " unanswered");
			return null;
		}
		String dmr = mProjector.uuid;
		String dmc = f.size() > 1 ? f.get(1) : "";
		Controller c = mControllers.get(dmc);
		String result;
		switch (name) {
		case "ARC_DMC_NOTIFY": {
			int code = 0;
			if (dmc.isEmpty() || f.size() < 5) {
				code = 2;
			} else if (c == null && mControllers.size() >= Integer.parseInt(setting("maxControllers", "8"))) {
				code = 1;
			} else {
				boolean added = c == null;
				if (added) {
					c = new Controller();
					c.uuid = dmc;
					c.display = moderator == null;
					mControllers.put(dmc, c);
				}
				boolean changed = !f.get(2).equals(c.name) || !f.get(3).equals(c.ip);
				c.name = f.get(2);
				c.ip = f.get(3);
				c.mac = f.get(4);
				c.session = from;
				from.dmc = dmc;
				if (changed) {
					listChanged(added ? 0 : 2, c);
				}
			}
			result = name + ";" + (moderator == null ? "null" : moderator) + ";" + code;
			break;
		}
		case "ARC_DMC_QUIT":
			remove(dmc);
			result = name + ";0";
			break;
		case "ARC_GET_DMC_LIST": {
			StringBuilder sb = new StringBuilder(name);
			for (Controller each : mControllers.values()) {
				sb.append(';').append(entry(each));
			}
			result = sb.toString();
			break;
		}
		case "ARC_SET_MODERATOR": {
			int code = c == null ? 2 : dmc.equals(moderator) ? 4 : moderator != null ? 3
					: !setting("moderatorPassword", "").equals(f.size() > 2 ? f.get(2) : "") ? 1 : 0;
			if (code == 0) {
				setModerator(dmc);
			}
			result = name + ";" + code + ";" + mDisplayMode;
			break;
		}
		case "ARC_STOP_MODERATOR":
			if (dmc.equals(moderator)) {
				setModerator(null);
			}
			result = name + ";" + (moderator == null ? 0 : 2);
			break;
		case "ARC_SET_DISPLAY_MODE":
			mDisplayMode = Integer.parseInt(dmc);
			mProjector.notice("ARC_DISPLAY_MODE_CHANGED;" + dmr + ";" + mDisplayMode, null);
			result = name + ";0";
			break;
		case "ARC_GET_DISPLAY_MODE":
			result = name + ";" + mDisplayMode;
			break;
		case "ARC_CLEAR":
		case "ARC_CLEAR_SCREEN":
			mProjector.clearScreen();
			result = name + ";0";
			break;
		case "ARC_SET_PRESENTER": {
			boolean on = f.size() > 2 && f.get(2).equals("1");
			if (on) {
				presenter = dmc;
			} else if (dmc.equals(presenter)) {
				presenter = null;
			}
			mProjector.notice("ARC_PRESENTER_CHANGED;" + dmr + ";" + (on ? 1 : 0), from);
			result = name + ";0";
			break;
		}
		case "ARC_REQUEST_PUSH": {
			String pwd = setting("presentationPassword", "");
			int code = c == null ? NO_SUCH_DMC : presenter != null && !presenter.equals(dmc) ? NOT_PRESENTER
					: !c.display ? OUTPUT_OFF : !pwd.isEmpty() && !pwd.equals(f.size() > 2 ? f.get(2) : "") ? WRONG_PASSWORD : 0;
			result = name + ";" + code;
			break;
		}
		case "ARC_GET_MODERATOR_STATUS": {
			String who = f.size() > 2 ? f.get(2) : moderator;
			Controller w = who == null ? null : mControllers.get(who);
			int value = dmc.equals("1") ? (w != null && w.display ? 1 : 0) : w == null ? -1 : w.index;
			result = name + ";" + dmc + ";" + who + ";" + value;
			break;
		}
		case "ARC_MODERATOR_SET_OUTPUT":
		case "ARC_MODERATOR_SET_SCREEN_INDEX":
		case "ARC_MODERATOR_CMD_TO_LINKPLUS": {
			Controller target = f.size() > 3 ? mControllers.get(f.get(2)) : null;
			int code = !dmc.equals(moderator) ? 2 : target == null ? NO_SUCH_DMC : 0;
			String value = f.size() > 4 ? f.get(4) : "";
			if (code == 0) {
				if (name.equals("ARC_MODERATOR_SET_SCREEN_INDEX")) {
					target.index = Integer.parseInt(f.get(3));
				} else if (name.equals("ARC_MODERATOR_SET_OUTPUT")) {
					target.display = value.equals("1");
					target.index = Integer.parseInt(f.get(3)); // output off keeps the slot
				} else {
					target.display = f.get(3).equals("1");
					mProjector.notice(name + ";" + dmr + ";" + dmc + ";" + target.uuid + ";" + f.get(3), null);
				}
				listChanged(2, target);
			}
			result = name.equals("ARC_MODERATOR_SET_OUTPUT") ? name + ";" + value + ";" + (f.size() > 3 ? f.get(3) : "") + ";" + code : name + ";" + code;
			break;
		}
		case "ARC_SCREEN_TO_FULL":
		case "ARC_SCREEN_TO_ORIGINAL": {
			boolean full = name.equals("ARC_SCREEN_TO_FULL");
			int code = c == null ? NO_SUCH_DMC : 0;
			if (code == 0) {
				mProjector.notice("ARC_NOTIFY_SET_SCREEN_MODE;" + dmc + ";" + (full ? 0 : 1), null);
			}
			result = name + ";" + (f.size() > 2 ? f.get(2) : "") + ";" + code;
			break;
		}
		case "ARC_GET_DMR_NAME":
			result = name + ";" + dmr + ";" + escape(mProjector.name);
			break;
		case "ARC_CHECK_PLAYER_ALIVE":
			result = name + ";" + (mProjector.showing() ? 1 : 0);
			break;
		case "ARC_BACKGROUND_MUSIC": {
			List<String> urls = new ArrayList<String>(f.size() > 5 && f.get(3).equals("1") ? f.subList(5, f.size()) : new ArrayList<String>());
			urls.remove("");
			music = urls;
			result = name + ";0";
			break;
		}
		default:
			mProjector.log("unknown command " + name);
			return new String[] {"501", name};
		}
		mProjector.log("answer " + result);
		return new String[] {"0", result};
	}
}
