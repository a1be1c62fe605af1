/*
 * Callback that receives each FileArrivedEvent delivered by FileEventSource.
 */
package anne.ANTOR;

@FunctionalInterface
public interface FileArrivedListener {
	void onFileArrived(FileArrivedEvent event);
}
