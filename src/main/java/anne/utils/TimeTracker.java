/*
 * Counts errors (addError adds one, reset zeroes the count) and stores a window length in seconds
 * given at construction.
 */
package anne.utils;

public class TimeTracker {

	private int activeCnt = 0;
	public int getActiveCnt() {
		return activeCnt;
	}

	public int secsWindow = 5*60;
	
	public TimeTracker(int secsWindow) {
		this.secsWindow = secsWindow;
	}

	public void reset() {
		activeCnt = 0;
	}

	public void addError() {
		activeCnt++;
	}

}
