/*
 * Keeps file-arrived and ant-arrived listeners and sends events to them. Listeners are held
 * through WeakReferences and WeakHashMap keys, so registering a listener does not by itself keep
 * it alive. Each listener may carry a file nid filter. The fire methods skip a filtered listener
 * whose nid differs from the arriving file's nid, while unfiltered listeners get every event.
 */
package anne.ANTOR;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.utils.CDEBUG;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FileEventSource {

	/**
	 * Cleared references stay in the list and are skipped while firing.
	 */
	private List<WeakReference<FileArrivedListener>> file_arrived_listeners = new ArrayList<>();
	private List<WeakReference<AntArrivedListener>> ant_arrived_listeners = new ArrayList<>();
	/**
	 * Maps each listener to the exact WeakReference stored in the list; removal needs that same
	 * instance because WeakReference compares by identity.
	 */
	private final Map<FileArrivedListener, WeakReference<FileArrivedListener>> listenerMap = new WeakHashMap<>();
	private final Map<AntArrivedListener, WeakReference<AntArrivedListener>> antlistenerMap = new WeakHashMap<>();

	/**
	 * Maps a listener to the only file nid it wants; a missing entry or a null value means all
	 * files.
	 */
	private final Map<FileArrivedListener, Long> nidFAFilterMap = new WeakHashMap<>();
	private final Map<AntArrivedListener, Long> nifAAFilterMap = new WeakHashMap<>();

	public void addFileArrivedListener(FileArrivedListener listener) {
		WeakReference<FileArrivedListener> weakRef = new WeakReference<>(listener);
		file_arrived_listeners.add(weakRef);
		listenerMap.put(listener, weakRef); // So we can remove later
	}

	/**
	 * Passing a null nid behaves like the unfiltered overload.
	 */
	public void addFileArrivedListener(FileArrivedListener listener, Long file_nid) {
		WeakReference<FileArrivedListener> weakRef = new WeakReference<>(listener);
		file_arrived_listeners.add(weakRef);
		listenerMap.put(listener, weakRef); // So we can remove later

		nidFAFilterMap.put(listener, file_nid);
	}

	/**
	 * Does nothing for a listener that was never added or has already been removed.
	 */
	public void removeFileArrivedListener(FileArrivedListener listener) {
		WeakReference<FileArrivedListener> weakRef = listenerMap.get(listener);
		if (weakRef != null) {
			file_arrived_listeners.remove(weakRef);
			listenerMap.remove(listener);
			nidFAFilterMap.remove(listener);
		}
	}

	public void addAntListener(AntArrivedListener listener) {
		WeakReference<AntArrivedListener> weakRef = new WeakReference<>(listener);
		ant_arrived_listeners.add(weakRef);
		antlistenerMap.put(listener, weakRef); // So we can remove later
	}

	public void addAntListener(AntArrivedListener listener, Long file_nid) {
		WeakReference<AntArrivedListener> weakRef = new WeakReference<>(listener);
		ant_arrived_listeners.add(weakRef);
		antlistenerMap.put(listener, weakRef); // So we can remove later
		nifAAFilterMap.put(listener, file_nid);
	}

	public void removeAntListener(AntArrivedListener listener) {
		WeakReference<AntArrivedListener> weakRef = antlistenerMap.get(listener);
		if (weakRef != null) {
			ant_arrived_listeners.remove(weakRef);
			antlistenerMap.remove(listener);
			nifAAFilterMap.remove(listener);
		}
	}

	public void fireFileArrived(AnneFileNDE afr) {

		CDEBUG.printf2(CDEBUG.CYAN, "(fireFileArrived)", CDEBUG.GREEN, afr.getBestName() + " " + afr.getNidLongstr());

		FileArrivedEvent event = new FileArrivedEvent(this, afr);

		for (WeakReference<FileArrivedListener> weakRef : new ArrayList<>(file_arrived_listeners)) { // a listener may remove itself
			FileArrivedListener listener = weakRef.get();

			if (listener != null) {

				Long filter_nid = nidFAFilterMap.get(listener);
				if (filter_nid != null) {
					// Long values are compared with equals, so equal nids match even when they are
					// different objects.
					if (afr.getNid().equals(filter_nid) == false) {
						continue;
					}
				}

				listener.onFileArrived(event);
			}
		}
	}

	/**
	 * Filters listeners the same way as fireFileArrived; got and total go into the event
	 * unchanged.
	 */
	public void fireAntArrived(AnneFileNDE afr, int got, int total) {

		CDEBUG.printf3(CDEBUG.CYAN, "(fireAntArrived)", CDEBUG.GREEN, afr.getBestName() + " " + afr.getNidLongstr(), CDEBUG.BLUE, " got:" + got + " total:" + total);

		AntArrivedEvent event = new AntArrivedEvent(this, afr, got, total);

		for (WeakReference<AntArrivedListener> weakRef : ant_arrived_listeners) {
			AntArrivedListener listener = weakRef.get();
			if (listener != null) {

				Long filter_nid = nifAAFilterMap.get(listener);
				if (filter_nid != null) {
					if (afr.getNid().equals(filter_nid) == false) {
						continue;
					}
				}

				listener.onAntArrived(event);
			}
		}
	}

}
