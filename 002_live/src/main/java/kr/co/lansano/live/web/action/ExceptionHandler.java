/*
 * Declares one callback that takes a throwable with the servlet request and response, and may
 * throw servlet or I/O exceptions.
 */
package kr.co.lansano.live.web.action;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ExceptionHandler {

	public void handle(Throwable t, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;
 
}
