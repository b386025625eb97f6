package kr.co.lansano.live.web.download;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * 파일을 HttpServletResponse에 출력한다.
 */
public class FileDispatcher
{
	/**
	 * 요청 파일을 HttpResponse에 출력한다.
	 * @param file
	 * @param response
	 * @throws IOException
	 */
	public void write( File file, HttpServletResponse response ) throws IOException {
		write(new FileInputStream(file), response);
	}
	
	/**
	 * bytearray를 response에 출력한다.
	 * @param barr
	 * @param response
	 * @throws IOException
	 */
	public void write( byte[] barr, HttpServletResponse response ) throws IOException {
		write(new ByteArrayInputStream(barr), response);
	}	
	
	/**
	 * 요청 파일을 HttpResponse에 출력한다.
	 * @param in
	 * @param response
	 * @throws IOException
	 */
	public void write( InputStream in, HttpServletResponse response ) throws IOException {
		 BufferedInputStream bin = null;
		 // Only the input stream is closed, in finally; the response output stream is not closed
		 // here.
		 ServletOutputStream out = response.getOutputStream();		
		 try 
		 {
		    bin = new BufferedInputStream(in);
		    byte[] buf = new byte[BUFFER_SIZE];
		    int bytesRead = 0;
		    // read returns -1 only at end of stream, so an empty source writes nothing.
		    while ( ( bytesRead = bin.read(buf) ) != -1 ) 
		    {
		      out.write(buf, 0, bytesRead);
		    }
		 } 
		 finally 
		 {
		    if (bin != null) bin.close();
		 }
	}
	
	/**
	 * 512 * 1024 = 524,288 bytes, allocated anew on each call.
	 */
	private static final int BUFFER_SIZE = 512 * 1024;
}
