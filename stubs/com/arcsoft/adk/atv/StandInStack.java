/*
 * Stand-in for one instance of the native UPnP/DLNA SDK stack (one handle of UPnP.JNI_CreateUPnP).
 * SSDP discovery cannot run here, so the control point finds its projectors from a setting:
 * system property "upnp.standin.projectors" (addresses, comma separated, default 127.0.0.1) and
 * "upnp.standin.port" (the projectors' control port, default 52100). Every 3 s it connects to each
 * address it has no link to, asks for the description and reports the renderer. Actions get fresh
 * request ids from 1; answers come back on the stack's single thread, like the native callbacks.
 */
package com.arcsoft.adk.atv;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class StandInStack {
	static final String TAG = "UPnPStandIn";
	static final int DEFAULT_PORT = 52100;
	private static final Map<Integer, StandInStack> STACKS = new HashMap<Integer, StandInStack>();
	private static int sLastHandle = 0;

	/** Answer of one action: error code (0 ok, -1 no link) and the fields of the reply. */
	interface Reply {
		void on(MRCPCallback cb, int err, String[] fields, int id);
	}

	final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "upnp-stack");
		t.setDaemon(true);
		return t;
	});
	private final AtomicInteger mIds = new AtomicInteger();
	private final Map<String, ProjectorLink> mLinks = new ConcurrentHashMap<String, ProjectorLink>();
	private UPnP.UPnPInitParam mParam;
	private ScheduledFuture<?> mDiscovery;
	StandInFileServer fileServer;

	static synchronized int create() {
		int h = ++sLastHandle;
		STACKS.put(h, new StandInStack());
		return h;
	}

	static synchronized StandInStack get(int h) {
		return STACKS.get(h);
	}

	int init(UPnP.UPnPInitParam param) {
		mParam = param;
		return 0;
	}

	void destroy() {
		synchronized (StandInStack.class) {
			STACKS.values().remove(this);
		}
		enableMRCP(false);
		enableFileServer(false);
		thread.shutdownNow();
	}

	int nextId() {
		return mIds.incrementAndGet();
	}

	synchronized int enableFileServer(boolean enable) {
		if (enable && fileServer == null) {
			try {
				fileServer = new StandInFileServer(mParam == null ? null : mParam.m_strCallbackIP);
			} catch (Exception e) {
				Log.e(TAG, "file server", e);
				return -1;
			}
		} else if (!enable && fileServer != null) {
			fileServer.close();
			fileServer = null;
		}
		return 0;
	}

	synchronized int enableMRCP(boolean enable) {
		if (enable && mDiscovery == null) {
			mDiscovery = thread.scheduleWithFixedDelay(this::discover, 0, 3, TimeUnit.SECONDS);
		} else if (!enable && mDiscovery != null) {
			mDiscovery.cancel(false);
			mDiscovery = null;
			for (ProjectorLink link : new ArrayList<ProjectorLink>(mLinks.values())) {
				mLinks.remove(link.address);
				link.close();
			}
		}
		return 0;
	}

	private void discover() {
		int port = Integer.getInteger("upnp.standin.port", DEFAULT_PORT);
		for (String address : System.getProperty("upnp.standin.projectors", "127.0.0.1").split(",")) {
			address = address.trim();
			if (address.length() == 0 || mLinks.containsKey(address)) {
				continue;
			}
			ProjectorLink link = ProjectorLink.open(this, address, port);
			if (link != null) {
				mLinks.put(address, link);
				link.describe();
			}
		}
	}

	List<UPnP.MediaRenderDesc> renders() {
		List<UPnP.MediaRenderDesc> list = new ArrayList<UPnP.MediaRenderDesc>();
		for (ProjectorLink link : mLinks.values()) {
			if (link.desc != null) {
				list.add(link.desc);
			}
		}
		return list;
	}

	private ProjectorLink link(String uuid) {
		for (ProjectorLink link : mLinks.values()) {
			if (link.desc != null && link.desc.m_strUuid.equals(uuid)) {
				return link;
			}
		}
		return null;
	}

	/**
	 * Sends one renderer action. Like the native stack it accepts the action (returns 0, writes
	 * the request id to id[0]) and reports a failure, a lost link included, in the callback.
	 */
	static int action(int h, String uuid, int[] id, Reply reply, String action, Object... args) {
		StandInStack s = get(h);
		if (s == null) {
			return -1;
		}
		int requestId = s.nextId();
		if (id != null && id.length > 0) {
			id[0] = requestId;
		}
		ProjectorLink link = s.link(uuid);
		if (link == null || !link.request(requestId, reply, action, args)) {
			s.deliver(reply, -1, new String[0], requestId);
		}
		return 0;
	}

	void deliver(final Reply reply, final int err, final String[] fields, final int id) {
		post(() -> {
			MRCPCallback cb = mParam == null ? null : mParam.m_RenderCallback;
			if (cb != null) {
				reply.on(cb, err, fields, id);
			}
		});
	}

	void renderAdded(final UPnP.MediaRenderDesc desc) {
		post(() -> {
			MRCPCallback cb = mParam == null ? null : mParam.m_RenderCallback;
			if (cb != null) {
				MRCPCallback.DataOnRenderAdded d = new MRCPCallback.DataOnRenderAdded();
				d.m_RenderDesc = desc;
				cb.OnRenderAdded(d);
			}
		});
	}

	/** The link to a projector closed: it is gone from the network. */
	void linkClosed(final ProjectorLink link) {
		if (!mLinks.remove(link.address, link) || link.desc == null) {
			return;
		}
		post(() -> {
			MRCPCallback cb = mParam == null ? null : mParam.m_RenderCallback;
			if (cb != null) {
				MRCPCallback.DataOnRenderRemoved d = new MRCPCallback.DataOnRenderRemoved();
				d.m_RenderDesc = link.desc;
				cb.OnRenderRemoved(d);
			}
		});
	}

	void notice(final String text, final String uuid) {
		post(() -> {
			MRCPCallback cb = mParam == null ? null : mParam.m_RenderCallback;
			if (cb != null) {
				cb.OnCommonInfo(text, uuid);
			}
		});
	}

	private void post(Runnable r) {
		try {
			thread.execute(r);
		} catch (Exception e) {
			// the stack is destroyed: no more callbacks
		}
	}
}
