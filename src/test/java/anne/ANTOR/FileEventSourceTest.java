package anne.ANTOR;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.ALEXANNDRIA.AnneFileNDE;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A file arriving reaches every listener, also when one removes itself on it (as the node upgrade's does). */
class FileEventSourceTest {

	@Test
	void aListenerRemovingItselfOnArrivalLeavesTheOthersTheirEvent() {
		FileEventSource source = new FileEventSource();
		List<String> heard = new ArrayList<>();
		FileArrivedListener once = new FileArrivedListener() {
			@Override
			public void onFileArrived(FileArrivedEvent event) {
				heard.add("once");
				source.removeFileArrivedListener(this);
			}
		};
		FileArrivedListener other = event -> heard.add("other");
		source.addFileArrivedListener(once, 42L);
		source.addFileArrivedListener(other);

		source.fireFileArrived(new AnneFileNDE(42L));
		assertEquals(List.of("once", "other"), heard);
	}
}
