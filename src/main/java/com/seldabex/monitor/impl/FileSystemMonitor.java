/*
 * Checks a path given as the monitor's resource. The path must exist and, as the readable,
 * writable and createRelative flags ask, be readable, be writable, and allow a temporary file to
 * be created in or beside it. execute() runs the enabled checks in that order and skips each one
 * once an earlier step has set FAILURE. A passing check sets SUCCESS and appends its permission to
 * a message that begins with the process user name. A failing check replaces the whole message
 * with a denial naming the resource.
 */
package com.seldabex.monitor.impl;

import com.seldabex.monitor.Monitor;

import java.io.File;
import java.io.IOException;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * The FileSystemMonitor will check the readability and writability of a
 * resource.
 */
public class FileSystemMonitor extends AbstractMonitor implements Monitor
{
    /**
     * Reading is checked unless turned off; the write and create checks stay off until set.
     */
    private boolean readable = true;
    private boolean writable;
    private boolean createRelative;
    /**
     * Read from the user.name system property when the monitor is built; it opens the message of
     * each run.
     */
    private final String userName = System.getProperty("user.name");
    /**
     * Set at the start of each execute() run and read by the private check methods, so they depend
     * on that call having happened first.
     */
    private File fileResource;
    
    /*
     * (non-Javadoc)
     * 
     * @see com.seldabex.monitor.impl.AbstractMonitor#execute()
     */
    public void execute()
    {
        this.setMessage(this.userName + " has ");
        // Each run starts with no result, so the FAILURE of an earlier run stops none of its checks.
        this.setResult("");

        try
        {
            // getFile() gives the File for the path even when nothing exists there; a missing path
            // is caught by exists() below.
            Resource fsResource = new FileSystemResource(getResource());
            fileResource = fsResource.getFile();

            if (!fileResource.exists())
            {
                this.setResult("FAILURE");
                this.setMessage("The file resource " + this.getResource() + " does not exists.");
            }

            if (this.readable && !this.getResult().equals("FAILURE"))
            {
                this.checkReadPermissions();
            }
            
            if (this.writable && !this.getResult().equals("FAILURE"))
            {
                this.checkWritePermissions();
            }
            
            if (this.createRelative && !this.getResult().equals("FAILURE") )
            {
                this.checkCreatePermissions();
            }

            // Relies on a check having set SUCCESS; with all three checks off, the result stays
            // empty.
            if (this.getResult().equals("SUCCESS"))
            {
                // With read and write enabled the message reads "<user> has  read/write/
                // permissions for <path>", the double space coming from the leading space of "
                // read/".
                this.setMessage(this.getMessage() + " permissions for " + this.getResource());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            this.setResult("FAILURE");
            this.setMessage("FAILURE: Exception thrown trying to read or write to"
                    + this.getResource());
            this.getVelocityParams().put("Exception", e);
        }
    }
    
    private void checkCreatePermissions() throws IOException 
    {
        // test create permissions with a temporary file
        Resource tmpResource = null;
        
        // For a directory the temp file goes inside it, otherwise into the file's parent; a bare
        // name with no parent gives a null directory, and createTempFile then uses the system
        // temporary directory.
        if (fileResource.isDirectory())
        {
            // The suffix "txt" has no dot, so names look like test<number>txt; if the file cannot
            // be created, the IOException reaches execute() and is reported as FAILURE.
            tmpResource = new FileSystemResource(File.createTempFile("test","txt", fileResource));
        }
        else 
        {
            tmpResource = new FileSystemResource(File.createTempFile("test","txt", fileResource.getParentFile()));
        }
        
        File tmpFile = tmpResource.getFile();
        // The temporary file is deleted only on this success branch.
        if (tmpFile.canRead() && tmpFile.canWrite() && !this.getResult().equals("FAILURE"))
        {
            this.setResult("SUCCESS");
            this.setMessage(this.getMessage() + "create ");
            
            tmpFile.delete();
        }
        else
        {
            this.setResult("FAILURE");
            this.setMessage("Create permissions denied to " + this.getResource());
        }
    }
    
    /**
     * Sets SUCCESS and appends "read/" when the path can be read; otherwise sets FAILURE and
     * replaces the message, which makes execute() skip the later checks.
     */
    private void checkReadPermissions()
    {
        if (fileResource.canRead())
        {
            this.setResult("SUCCESS");
            this.setMessage(this.getMessage()  + " read/");
        }
        else 
        {
            this.setResult("FAILURE");
            this.setMessage("Read Permissions denied to " + this.getResource());
        }
    }

    private void checkWritePermissions()
    {
        if (fileResource.canWrite())
        {
            this.setResult("SUCCESS");
            this.setMessage(this.getMessage() + "write/");
        }
        else
        {
            this.setResult("FAILURE");
            this.setMessage("Write Permissions denied to " + this.getResource());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldabex.monitor.impl.AbstractMonitor#validate()
     */
    public void validate()
    {
        // Only requires a non-empty path; whether it exists is checked on each run.
        if (this.getResource() == null || this.getResource().equals(""))
        {
            this.setResult("FAILURE");
            this.setMessage("A valid file system path must be defined for this monitor");
            this.setEnabled(false);
        }
    }

    /**
     * @return Returns the userName.
     */
    public String getUserName()
    {
        return this.userName;
    }

    /**
     * @return Returns the createRelative.
     */
    public boolean isCreateRelative()
    {
        return this.createRelative;
    }

    /**
     * @param createRelative
     *            The createRelative to set.
     */
    public void setCreateRelative(boolean createRelative)
    {
        this.createRelative = createRelative;
    }

    /**
     * @return Returns the readable.
     */
    public boolean isReadable()
    {
        return this.readable;
    }

    /**
     * @param readable
     *            The readable to set.
     */
    public void setReadable(boolean readable)
    {
        this.readable = readable;
    }

    /**
     * @return Returns the writable.
     */
    public boolean isWritable()
    {
        return this.writable;
    }

    /**
     * @param writable
     *            The writable to set.
     */
    public void setWritable(boolean writable)
    {
        this.writable = writable;
    }
}
