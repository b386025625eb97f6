/*
 * Runs a full store, read, list and delete cycle of FtpFileRepository against an embedded FTP
 * server on localhost. The server user's home is a fresh temporary directory. Before each test the
 * server starts on a free port, and the properties the repository reads are written, with that
 * port, to the file named by live.ftp.config. The repository must therefore be created after
 * startServer has run. Results are checked directly on disk under the temporary home, which the
 * server serves as its root.
 */
package kr.co.lansano.live.repository;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.vo.ValueObject;

/** loopback 의 내장 Apache FtpServer 를 상대로 FTP 저장소에 저장, 읽기, 목록, 삭제 시험. */
class FtpFileRepositoryTest {

	@TempDir
	Path home;

	private FtpServer server;

	@BeforeEach
	void startServer() throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("localhost");
		// Port 0 lets the listener choose any free port; the real port is read back after start
		// and written into the config.
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener());
		BaseUser user = new BaseUser();
		user.setName("live");
		user.setPassword("secret");
		user.setHomeDirectory(home.toString());
		// Grants write access, which storing and deleting through the server both need.
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		serverFactory.getUserManager().save(user);
		server = serverFactory.createServer();
		server.start();

		// live.ftp.config 가 가리키는 파일에 서버의 포트를 적는다
		Properties props = new Properties();
		props.setProperty("store.service.ip", "localhost");
		// getPort is read only after server.start(), once the listener has bound its actual port.
		props.setProperty("store.service.port", String.valueOf(serverFactory.getListener("default").getPort()));
		props.setProperty("store.user.id", "live");
		props.setProperty("store.user.pwd", "secret");
		props.setProperty("store.dir.remote", "/");
		// dir.local is the local base directory that the two-argument storeFile copies from;
		// sample.txt is read from there.
		props.setProperty("store.dir.local", "src/test/resources/repository");
		props.setProperty("store.service.mode", "bin");
		props.setProperty("store.service.host", "unix");
		// Every key starts with the store prefix, matching the name given to FtpFileRepository
		// below.
		String file = ConfiguratorFactory.getInstance().getConfigurator().getString("live.ftp.config");
		try (OutputStream os = new FileOutputStream(file)) {
			props.store(os, "FtpFileRepositoryTest");
		}
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	@Test
	void storeReadListDeleteThroughFtp() throws Exception {
		FileRepository repo = new FtpFileRepository("store");

		ValueObject vo = new ValueObject();
		vo.set(0, "data", "first".getBytes(StandardCharsets.UTF_8));
		vo.set(1, "data", "second".getBytes(StandardCharsets.UTF_8));
		// Stores each row's data bytes as a separate file under upload/<today>/, named from
		// note.txt, and writes each file's relative path back into that row's path column.
		repo.storeFile(vo, "data", "upload", "path", "note.txt");
		String dir = "upload/" + DateHelper.getCurrentDateAsString() + "/";
		// Row 1's file ends in 001_note.txt and row 0's in 000, so the row index is part of the
		// file name.
		assertTrue(vo.getString(1, "path").startsWith(dir) && vo.getString(1, "path").endsWith("001_note.txt"));
		assertEquals("second", Files.readString(home.resolve(vo.getString(1, "path"))));

		repo.storeFile("sample.txt", "copies/sample.txt");
		assertEquals("sample file for the repository tests\n", Files.readString(home.resolve("copies/sample.txt")));

		try (Stream<Path> s = Files.list(home.resolve(dir))) {
			// The dated directory holds only the two uploaded files, because the copy went to
			// copies/.
			assertEquals(2, s.count());
		}

		ValueObject read = new ValueObject();
		read.set(0, "path", vo.getString(0, "path"));
		read.set(1, "path", "copies/sample.txt");
		// Reads the file named in each row's path column and puts its bytes into the same row's
		// bytes column.
		repo.getFile(read, "bytes", "path");
		assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), (byte[]) read.get(0, "bytes"));
		assertEquals("sample file for the repository tests\n", new String((byte[]) read.get(1, "bytes"), StandardCharsets.UTF_8));

		assertArrayEquals(new boolean[] { true, true }, repo.deleteFile(vo, "path"));
		// A missing file gives false rather than an exception, and the results come back in
		// argument order.
		assertArrayEquals(new boolean[] { true, false }, repo.deleteFile(new String[] { "copies/sample.txt", "copies/none.txt" }));
		try (Stream<Path> s = Files.list(home.resolve(dir))) {
			assertEquals(0, s.count());
		}
		assertFalse(Files.exists(home.resolve("copies/sample.txt")));
	}
}
