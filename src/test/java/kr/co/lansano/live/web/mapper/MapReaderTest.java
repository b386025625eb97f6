package kr.co.lansano.live.web.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * map 파일 &lt;dir&gt;/[group/]id.xml 을 CachedMapReader 는 한 번, AutoReloadMapReader 는 바뀔 때마다 읽는다.
 */
class MapReaderTest {

	@Test
	void cachedKeepsTheMapAutoReloadReadsItAgainWhenTheFileChanges(@TempDir Path dir) throws Exception {
		// With group "shop" and id "order", the file is found at shop/order.xml under the
		// directory.
		File file = dir.resolve("shop/order.xml").toFile();
		file.getParentFile().mkdirs();
		// The csv map's submit action method is "order", which the later replace changes to
		// "total".
		String map = Files.readString(Path.of("src/test/resources/mapper/csv.xml"));
		Files.writeString(file.toPath(), map);
		MapReader cached = new CachedMapReader(dir.toString());
		MapReader reload = new AutoReloadMapReader(dir.toString());
		ActionMap first = cached.getMap("shop", "order");
		assertEquals("order", first.getSubmit().getAction().getMethod());
		// While the file is unchanged, the reloading reader returns the same instance.
		assertSame(reload.getMap("shop", "order"), reload.getMap("shop", "order"));

		Files.writeString(file.toPath(), map.replace("method=\"order\"", "method=\"total\""));
		// Moving the modified time ahead by 2000 ms makes the change visible even where file
		// timestamps are coarse.
		file.setLastModified(file.lastModified() + 2000);
		assertSame(first, cached.getMap("shop", "order"));
		assertEquals("total", reload.getMap("shop", "order").getSubmit().getAction().getMethod());

		// With no group, the reader looks for order.xml at the top of the directory, which does
		// not exist.
		assertThrows(FileNotFoundException.class, () -> reload.getMap(null, "order"));
	}
}
