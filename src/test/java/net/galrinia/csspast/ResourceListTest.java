package net.galrinia.csspast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourceListTest extends AppTestCase {
	@Test
	public void listsAppsWithResourceFoldersAndTheirSizes() throws Exception {
		file("GalriNia/ol11400/a.bin", 2 * MB);
		file("Android/data/net.galrinia.ol11400asl00001/files/b.bin", MB);
		file("GalriNia/sy201/c.bin", 5 * MB);
		String screen = screen(startMain());
		System.out.println(screen);
		assertTrue(screen.contains("ギャルリニア オンライン\n  3 MB\n"));
		assertTrue(screen.contains("星空の冒険\n  5 MB\n"));
		assertFalse(screen.contains("星空の冒険 HD"));
		assertFalse(screen.contains("パズルキャッスル"));
	}
}
