/*
 * Checks an FTP server named by a full ftp URL that carries user:password before the host. It
 * connects, logs in, switches to passive mode, changes to the URL's path and lists the file names
 * there. A non-empty listing sets SUCCESS with a link to the resource. An empty or missing
 * listing, or any exception, sets FAILURE, and an exception is also put into the velocity params.
 * Every command and reply is echoed to standard output through a listener that hides the password.
 */
package com.seldabex.monitor.impl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTPClient;

/**
 * The FtpMonitor will attempt to connect to an ftp site using the provided
 * user and password.
 */
public class FtpMonitor extends AbstractMonitor
{
    private static final Log log = LogFactory.getLog(FtpMonitor.class);
   
    /* (non-Javadoc)
     * @see com.seldabex.monitor.impl.AbstractMonitor#validate()
     */
    public void validate()
    {
        String resource = this.getResource();

        // Only the ftp prefix is checked here; a URL that still fails to parse is reported by
        // execute() as a MalformedURLException.
        if (resource != null && !resource.equals(""))
        {
            if (!resource.startsWith("ftp"))
            {
                this.setResult("FAILURE");
                this.setMessage("A full FTP URL was not provided for this monitor");
                this.setEnabled(false);
            }
        }
        else
        {
            this.setResult("FAILURE");
            this.setMessage("No FTP URL resources were provided for this monitor");
            this.setEnabled(false);
        }
    }

    /* (non-Javadoc)
     * @see com.seldabex.monitor.impl.AbstractMonitor#execute()
     */
    public void execute()
    {
        FTPClient ftp = new FTPClient();
        try
        {
            ftp.addProtocolCommandListener( new PrintCommandListener() );
            
            URL url = new URL(this.getResource());
            // A URL without a port gives -1, so the ftp scheme's default port, 21, is used
            // instead.
            ftp.connect(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
            // The user info must be "user:password"; without it getUserInfo() returns null and the
            // tokenizer throws, and without a colon the second nextToken() throws, and both reach
            // the generic Exception handler.
            StringTokenizer tok = new StringTokenizer(url.getUserInfo(),":");
            ftp.login(tok.nextToken(), tok.nextToken());
            ftp.pasv();
            
            // The boolean result of the directory change only goes to standard output; it does not
            // affect the outcome.
            System.out.println(ftp.changeWorkingDirectory(url.getPath()));
                     
            String files[] = ftp.listNames();
            // listNames() returns null when the server refuses the listing; that case and an empty
            // directory are both treated as FAILURE.
            if(files == null || files.length==0)
            {
                log.error("No directory listing recovered.");
                this.setResult("FAILURE");
                this.setMessage("No directory listing recovered.");
            }
            // The session is closed before SUCCESS is set, so the finally block then finds it
            // already disconnected.
            ftp.disconnect();
            if (files != null && files.length != 0)
            {
                this.setResult("SUCCESS");
                this.setMessage("Connection to the <a href='ftp://" + url.getHost() + "/"+url.getPath()+"' target='_blank'>resource</a> was successful and the output was received. ");
            }
        }
        catch( MalformedURLException mue ) 
        {
            // MalformedURLException and SocketException are both IOExceptions, so they have to be
            // caught before the IOException clause to get their own log text.
            log.error("MalformedURL "+this.getResource()+") Exception thrown for "+this.getBeanName(), mue);
            this.setResult("FAILURE");
            this.setMessage("Could not connect to: " + this.getResource());
            this.getVelocityParams().put("Exception", mue);
        }
        catch ( SocketException se ) 
        {
            log.error("Unable to connect to host "+this.getBeanName(), se);
            this.setResult("FAILURE");
            this.setMessage("Could not connect to: " + this.getResource());
            this.getVelocityParams().put("Exception", se);
        } 
        catch ( IOException ioe ) 
        {
            log.error("IOException thrown for "+this.getBeanName(), ioe);
            this.setResult("FAILURE");
            this.setMessage("Could not connect to: " + this.getResource());
            this.getVelocityParams().put("Exception", ioe);
        }
        catch ( Exception e )
        {
        	// Catches runtime errors as well, such as a missing or incomplete user name and
        	// password in the URL.
        	log.error("Unknown Exception thrown for "+this.getBeanName(), e);
            this.setResult("FAILURE");
            this.setMessage("Unknown Exception thrown: " + this.getResource());
            this.getVelocityParams().put("Exception", e);    
        }
        finally
        {
            // A run that failed after connecting still closes the connection.
            try
            {
                if (ftp.isConnected()) ftp.disconnect();
            }
            catch (IOException ignore)
            {
                ignore.getMessage();
            }
        }
    }
    
    /**
     * Echoes every FTP command and reply to standard output, with the login password masked.
     */
    private static class PrintCommandListener implements ProtocolCommandListener 
    {
        public PrintCommandListener() 
        {
            super();
        }
        
        public void protocolCommandSent(ProtocolCommandEvent event) 
        {
            // The command is compared ignoring case, and for PASS a fixed mask is printed in place
            // of the message that carries the password.
            System.out.println("PASS".equalsIgnoreCase(event.getCommand()) ? "PASS ********" : event.getMessage());
        }

        public void protocolReplyReceived(ProtocolCommandEvent event) 
        {
            System.out.println(event.getMessage());
        }
    }

}
