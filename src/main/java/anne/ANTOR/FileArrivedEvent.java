/*
 * Event carrying the AnneFileNDE of a file that has arrived, handed to FileArrivedListener.
 */
package anne.ANTOR;

import anne.ALEXANNDRIA.AnneFileNDE;

import java.util.EventObject;

public class FileArrivedEvent extends EventObject {
	private AnneFileNDE afr = null;

	public FileArrivedEvent(Object source, AnneFileNDE afr) {
		super(source);
		this.afr = afr;
	}

	public AnneFileNDE getAfr() {
		return afr;
	}
}
