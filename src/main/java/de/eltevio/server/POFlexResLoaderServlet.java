/*
 * Serves files under the web application as attachment downloads, taking the path from the request
 * URI after the context path. A path is first checked by isResourcePath; then the classpath is
 * tried, then a "custom" subfolder next to the requested file, then the file at the same real
 * path. Files ending in ".translation" also get every JPOMessages entry appended in properties
 * format. prepareResponseFor sets the headers, then streamFileTo copies the bytes.
 */
package de.eltevio.server;

import de.eltevio.planout.common.language.JPOMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class POFlexResLoaderServlet extends HttpServlet {
    private static final Logger LOG = LoggerFactory.getLogger(POFlexResLoaderServlet.class);


    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

    	// Example: URI "/app/res/img/logo.png" with context "/app" gives lstrFileName "logo.png",
    	// lstrResPathToFile "/res/img/logo.png" and lstrOnlyThePath "/res/img/".
    	String lstrFileName = req.getRequestURL().substring(req.getRequestURL().lastIndexOf("/")+1, req.getRequestURL().length());

    	String  lstrResPathToFile = req.getRequestURI().substring(req.getContextPath().length(), req.getRequestURI().length());

    	// lastIndexOf finds the final occurrence of the name, so a directory segment that contains the
    	// file name does not end the path there.
    	String lstrOnlyThePath = lstrResPathToFile.substring(0, lstrResPathToFile.lastIndexOf(lstrFileName));

    	LOG.debug("datei wird aufgelöst : " +lstrResPathToFile );

    	if (!isResourcePath(lstrResPathToFile))
    	{
    	    LOG.error("Datei konnte nicht druch POLibLoadServlet gefunden werden. " + lstrResPathToFile);
    	    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
    	    return;
    	}

    	// The classpath wins over both file-system locations; the whole resource is buffered so
    	// that its length can be set before streaming.
    	InputStream loIn = getClass().getResourceAsStream(lstrResPathToFile);


        if(null != loIn)
        {
    	  byte[] loBytes = IOUtils.toByteArray(loIn);
    	  this.prepareResponseFor(resp, lstrFileName, loBytes.length);
          streamFileTo(resp, new ByteArrayInputStream(loBytes));
          loIn.close();
          LOG.debug(lstrResPathToFile  + " aufgelöst über classloader");
          return;
        }

        String lstrTargetFile = this.getServletContext().getRealPath(lstrResPathToFile);
        // An override in "custom/" beside the requested file takes precedence over the default
        // file, e.g. "/res/img/custom/logo.png".
        String lstrTargetFileCustom = this.getServletContext().getRealPath(lstrOnlyThePath + "custom/" + lstrFileName);


        File loCustomFile = new File(lstrTargetFileCustom);

        if(loCustomFile.exists())
        {
            this.prepareResponseFor(resp, loCustomFile.getName(), (int) loCustomFile.length());
            this.streamFileTo(resp, new FileInputStream(loCustomFile));
            LOG.debug(lstrResPathToFile  + " aufgelöst über custom Verzeichnis");
        }
        else
        {
	        File loFile = new File(lstrTargetFile);
	        if (loFile.exists())
	        {

	            // The file's own text comes first, then a newline, then the merged message table
	            // written by Properties.store, which also emits a timestamp comment line.
	            if (loFile.getName().endsWith(".translation")) {
	                //  Hier, etwas vom lokalen Translations-File ablesen, dieses daran hängen, und zurückgeben.
	                FileInputStream loTransIn = new FileInputStream(loFile);
	                String loTargetString;
	                try {
	                    loTargetString = IOUtils.toString(loTransIn);
	                } finally {
	                    loTransIn.close();
	                }

	                Properties loProp = new Properties();
	                Map<String, String> loAllVals = JPOMessages.getAll();
	                loProp.putAll(loAllVals);

	                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	                loProp.store(outStream, null);

	                loTargetString += '\n' ;
	                loTargetString += outStream.toString();

	                // Uses the platform default charset for the bytes; the length header is taken
	                // from this array, not from the file size.
	                byte[] loRet = loTargetString.getBytes();
                    this.prepareResponseFor(resp, loFile.getName(), loRet.length);
	                this.streamFileTo(resp, new ByteArrayInputStream(loRet));
	            } else {
	                this.prepareResponseFor(resp, loFile.getName(), (int) loFile.length());
	                this.streamFileTo(resp, new FileInputStream(loFile));
	            }

	            LOG.debug(lstrResPathToFile  + " aufgelöst über default Verzeichnis");
	        }
	        else
	        {
	            // Logs and sends a not-found status to the client.
	            LOG.error("Datei konnte nicht druch POLibLoadServlet gefunden werden. " + loFile.getAbsolutePath());
	            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
	        }
        }
    }

    /**
     * Backslashes are normalised first so "..\\x" is caught as a ".." segment; leading slashes are
     * stripped before the case-insensitive prefix test, so "//web-inf/x" becomes "WEB-INF/X" and
     * is refused.
     */
    private static boolean isResourcePath(String path) {
        String lstrPath = path.replace('\\', '/');
        for (String lstrSegment : lstrPath.split("/")) {
            if ("..".equals(lstrSegment)) {
                return false;
            }
        }
        String lstrUpper = lstrPath.replaceAll("^/+", "").toUpperCase(Locale.ROOT);
        return !(lstrUpper.startsWith("WEB-INF") || lstrUpper.startsWith("META-INF"));
    }

    static final int BUFFER_SIZE = 16*1024;

    private void streamFileTo(HttpServletResponse response, InputStream fis) throws IOException,
        FileNotFoundException {

        ServletOutputStream outputStream = response.getOutputStream();

        // contents of the file are written in binary mode, so one can download
        // also images, audio or video files
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = 0;

        // read() returns -1 at end of stream, so the loop stops there; the stream is closed here,
        // making this method its owner.
        try {
            while ((bytesRead = fis.read(buffer)) > 0) {
                ((OutputStream) outputStream).write(buffer, 0, bytesRead);
            }

            ((OutputStream) outputStream).flush();
        } finally {
            fis.close();
        }
    }

    private void prepareResponseFor(HttpServletResponse response, String file, int length) {

        StringBuilder type = new StringBuilder();
        // The file name goes unquoted into the header, so names with spaces or semicolons reach
        // the client as written.
        type.append("attachment; filename=");
        type.append(file);

        response.setContentLength(length);
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", type.toString());
    }
}
