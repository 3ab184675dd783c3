/*
 * Checks a JDBC DataSource by opening a connection and, when a table name is set, running a select
 * on that table that must return at least one row. validate() counts the ? placeholders in the
 * where clause and compares them with the configured statement parameters. It also rejects
 * parameter types it cannot bind, and disables the monitor on either problem. execute() builds the
 * select and binds the parameters through assignParameters. It then sets SUCCESS or FAILURE with a
 * message and fills the velocity params with the user name, the statement, the bound values and
 * whether the result set was empty.
 */
package com.seldabex.monitor.impl;

import com.seldabex.monitor.Monitor;
import com.seldabex.monitor.util.StatementParameter;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

public class DataSourceMonitor extends AbstractMonitor implements Monitor
{
	/**
	 * Source of connections; validate() disables the monitor when this is null, and execute()
	 * calls getConnection on it.
	 */
	private DataSource dataSource;
	/**
	 * Table to query; when it is empty or null, execute() only opens a connection and skips the
	 * select.
	 */
	private String tableName = "";
	/**
	 * Text placed after "where"; when statement parameters are set, validate() requires its count
	 * of ? marks to equal their number.
	 */
	private String whereClause = "";
	/**
	 * Raw list whose elements are cast to StatementParameter, each giving an index for the JDBC
	 * setters (which count from 1), a type name and a string value; null means nothing is bound.
	 */
	private List statementParams = null;

	private static final String SELECT_CLAUSE = "select * from ";	
	
	/* (non-Javadoc)
	 * @see com.seldabex.monitor.impl.AbstractMonitor#execute()
	 */
	public void execute()
	{
	    // Set before anything can fail, so the exception handler below can append the driver's
	    // message to this text.
	    this.setMessage("Getting a connection to: " + this.getResource());
	    
	    Connection con = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;

	    boolean recordsExist = false;

	    String selectStatement = "";
	    String assignedParameters = null;		
		try
		{
			con = dataSource.getConnection();
			// The statement is built even when no query runs; an empty where clause leaves the
			// where keyword out.
			selectStatement = SELECT_CLAUSE + this.getTableName() + (this.getWhereClause() == null || this.getWhereClause().equals("") ? "" : " where " + this.getWhereClause());

			boolean testResultSet = false;
			// Only a non-empty table name causes a query; testResultSet records this so the result
			// and the report below can tell a query check from a plain connection check.
			if (this.getTableName() != null && !this.getTableName().equals(""))
			{
				testResultSet = true;
			    ps = con.prepareStatement(selectStatement);
			    
			    if (statementParams != null)
			    {
			        // Returns an "index:value" summary of the values, which is kept for the
			        // report.
			        assignedParameters = this.assignParameters(ps, statementParams);
			    }
			    
				rs = ps.executeQuery();
				// One row is enough; the rest of the result set is never read.
				if (rs.next())
				{
					recordsExist = true;
				}
			}

            // Three outcomes: a query with a row is SUCCESS, a query with no row is FAILURE, and
            // no query at all is SUCCESS once the connection opened.
            if (testResultSet)
            {
                if (recordsExist)
                {
                    this.setResult("SUCCESS");
                    this.setMessage("Successful connection to the datasource " + this.getResource()+" and a valid result set was returned with at least one record.");
                }
                else
                {
                    this.setResult("FAILURE");
                    this.setMessage("A valid connection to the datasource " + this.getResource()+" was obtained, but the result set was empty for the datasource " + this.getResource()+".  Please check the table name and where clause in the monitor configuration.  The constructed select statement was: " + selectStatement );
                }
            }
            else
            {
                this.setResult("SUCCESS");
                this.setMessage("Successful connection to the datasource " + this.getResource() + " was established.");
            }
			// Reads the user name from the open connection's metadata, so this has to happen
			// before the finally block closes it.
			this.getVelocityParams().put("Username", con.getMetaData().getUserName());

			if (testResultSet)
            {
                this.getVelocityParams().put("Select Statement", selectStatement );
                if (assignedParameters != null)
                {
                    this.getVelocityParams().put("Assigned Variables", assignedParameters);
                }
            }
            else
            {
                // Reached only when the table name is empty or null; a where clause on its own
                // never triggers a query.
                this.getVelocityParams().put("Select Statement", "Either the tableName or whereClause were not specified in the monitor configuration.");
            }
			
			// Also "true" when no query ran, since recordsExist starts false.
			if (recordsExist)
			{
				this.getVelocityParams().put("Result Set Empty", "false");
			}
			else
			{
				this.getVelocityParams().put("Result Set Empty", "true");
			}
		}
		catch (SQLException | NumberFormatException e)
		{
			// NumberFormatException comes from int, double or BigDecimal parameter values that are
			// not numbers; both kinds give FAILURE and report the statement built so far, which is
			// still empty if getConnection threw.
			this.setResult("FAILURE");
			this.setMessage(this.getMessage() + " " + e.getMessage());
			this.getVelocityParams().put("Exception", e);
			this.getVelocityParams().put("Select Statement", selectStatement);
            if (assignedParameters != null)
            {
                this.getVelocityParams().put("Assigned Variables", assignedParameters);
            }
		}
		finally 
		{
		    // Errors on close are swallowed so they cannot replace the result already set.
		    try
		    {
		        if (con != null) con.close();
		        if (ps != null) ps.close();
		        if (rs != null) rs.close();
		    }
		    catch (Exception ignore)
		    {
		        ignore.getMessage();
		    }
		}
	}

    /* (non-Javadoc)
     * @see com.seldabex.monitor.impl.AbstractMonitor#validate()
     */
    public void validate()
    {
        // A missing DataSource disables the monitor and skips every parameter check below.
        if ( dataSource == null)
        {
            this.setResult("FAILURE");
            this.setMessage("DataSource is null and a resource name was not included please check your monitor context file for: " + this.getBeanName());
            this.setEnabled(false);
        }
        else
        {
            String whereClause = this.getWhereClause();
            if (whereClause != null)
            {
	            // Counts every ? in the where clause; for example "status = ? and created > ?"
	            // gives 2, so exactly two statement parameters are required.
	            char pattern = '?';
	            int occurs = 0;
	            
	            for (int i = 0; i < whereClause.length(); i++)
	            {
	                char next = whereClause.charAt(i);
	                if (next == pattern)
	                {
	                    occurs++;
	                }
	            }
	            
	            // A null or empty parameter list skips the count comparison and the type checks.
	            if (statementParams != null && statementParams.size() > 0)
	            {
	                if (statementParams.size() == occurs)
	                {
	    	            String type;
	    	            StatementParameter sparam;
	            	    Iterator iter = statementParams.iterator();
	            	    while (iter.hasNext())
	            	    {
	            	        sparam = (StatementParameter)iter.next();
	            	        type = sparam.getType();
	            	        
	            	        // Type names must match exactly, including case, and these five are
	            	        // the ones assignParameters binds; the first unsupported type ends the
	            	        // loop.
	            	        if (!type.equals("String") 
	            	                && !type.equals("int") 
	            	                && !type.equals("double") 
	            	                && !type.equals("Date")
	            	                && !type.equals("BigDecimal"))
	            	        {
	                            this.setEnabled(false);
	                            this.setResult("FAILURE");
	                	        this.setMessage(sparam.getType()+ " is not an supported type as a search parameter.");
	            	            break;
	            	        }
	            	    }
	                }
	                else
	                {
	                    this.setEnabled(false);
	                    this.setResult("FAILURE");
	                    this.setMessage("The number of ? in the statement do not match the number of statementParams, please check your monitor config for " + this.getBeanName());
	                    this.getVelocityParams().put("whereClause", this.getWhereClause());
	                }
	            }
            }
        }
    }

    /**
	 * @return the dataSource
	 */
	public DataSource getDataSource()
	{
		return dataSource;
	}

	/**
	 * @param dataSource the dataSource to set
	 */
	public void setDataSource(DataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	/**
	 * @return Returns the tableName.
	 */
	public String getTableName()
	{
		return tableName;
	}

	/**
	 * @param pingTableName The tableName to set.
	 */
	public void setTableName(String pingTableName)
	{
		this.tableName = pingTableName;
	}
	
	/**
	 * @return Returns the whereClause.
	 */
	public String getWhereClause()
	{
		return whereClause;
	}
	
	/**
	 * @param whereClause The whereClause to set.
	 */
	public void setWhereClause(String whereClause)
	{
		this.whereClause = whereClause;
	}
	
	/**
	 * Binds each parameter by its type name and returns a comma-separated list of index:value
	 * pairs, or null when there are none; parameters (1, String, ACTIVE) and (2, int, 5) give
	 * "1:ACTIVE, 2:5".
	 */
	private String assignParameters(PreparedStatement ps, List sparams) throws SQLException
	{
	    String assignedParams = null;
	    String type;
	    StatementParameter sparam ;
	    Iterator iter;
	    iter = statementParams.iterator();
	    while (iter.hasNext())
	    {
	        sparam = (StatementParameter)iter.next();
	        
	        if (assignedParams == null)
	        {
	            assignedParams = sparam.getIndex() + ":" + sparam.getValue();
	        }
	        else
	        {
	            assignedParams = assignedParams + ", " + sparam.getIndex() + ":" + sparam.getValue();
	        }
	        type = sparam.getType();
	        
	        // These are separate ifs, but a type name equals at most one of them, so each
	        // parameter gets one setter.
	        if (type.equals("String"))
	        {
	            ps.setString(sparam.getIndex(), sparam.getValue());
	        }
	        
	        if (type.equals("int"))
	        {
	            // A value that is not a number throws NumberFormatException, which execute()
	            // reports as a FAILURE.
	            ps.setInt(sparam.getIndex(), new Integer(sparam.getValue()).intValue());
	        }
	        
	        if (type.equals("double"))
	        {
	            ps.setDouble(sparam.getIndex(), new Double(sparam.getValue()).doubleValue());
	        }
	        
	        if (type.equals("Date"))
	        {
	            try
                {
                  // DateFormat.getInstance() uses the default locale's short date-and-time style,
                  // so the value must include a time in that style as well as a date; the
                  // java.sql.Date then keeps the parsed milliseconds.
                  long dateLong = DateFormat.getInstance().parse(sparam.getValue()).getTime();
                  ps.setDate(sparam.getIndex(), new java.sql.Date(dateLong));
                }
                catch (ParseException pe)
                {
                    // an unparseable date is reported as the query's failure
                    throw new SQLException(pe.getMessage());
                }
	        }
	        
	        if (type.equals("BigDecimal"))
	        {
	            // BigDecimal's string constructor throws NumberFormatException for text that is
	            // not a decimal number.
	            ps.setBigDecimal(sparam.getIndex(), new BigDecimal(sparam.getValue()));
	        }
	    }
	    return assignedParams;
	}

	/**
	 * @return Returns the statementParams.
	 */
	public List getStatementParams()
	{
		return statementParams;
	}

	/**
	 * @param statementParams The statementParams to set.
	 */
	public void setStatementParams(List statementParams)
	{
		this.statementParams = statementParams;
	}
}
