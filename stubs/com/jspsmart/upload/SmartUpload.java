package com.jspsmart.upload;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Stand-in for the third-party jspSmartUpload component, which no registry serves. It reads the
 * form fields of a multipart/form-data request with commons-fileupload; uploaded files are not
 * kept, as no caller reads them.
 */
public class SmartUpload {
	private HttpServletRequest request = null;
	private Request formRequest = new Request();

	public void initialize(ServletConfig config, HttpServletRequest req, HttpServletResponse rsp) {
		this.request = req;
	}

	public void upload() throws ServletException, IOException {
		String encoding = request.getCharacterEncoding();
		try {
			List items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
			for (Iterator it = items.iterator(); it.hasNext();) {
				FileItem item = (FileItem) it.next();
				if (item.isFormField())
					formRequest.putParameter(item.getFieldName(),
							encoding == null ? item.getString() : item.getString(encoding));
			}
		} catch (FileUploadException e) {
			throw new ServletException(e);
		}
	}

	public Request getRequest() {
		return formRequest;
	}
}
