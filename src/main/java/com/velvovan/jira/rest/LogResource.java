/*
 * REST endpoint at /log that accepts a form-encoded POST and writes its fields to the plugin log
 * at ERROR level through LogSupport.
 */
package com.velvovan.jira.rest;

import com.google.gson.JsonObject;
import com.velvovan.jira.logging.LogSupport;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.log4j.Level;

@Path("/log")
public class LogResource
{
	private final LogSupport logSupport;

	public LogResource(LogSupport logSupport)
	{
		this.logSupport = logSupport;
	}

	@POST
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    public void log(MultivaluedMap<String, String> formParams, @FormParam("dummy") String dummy)
	{
		// Each form key becomes a JSON string property, and only the first value of a repeated key
		// is kept; for example, a=1&a=2&b=3 logs {"a":"1","b":"3"}.
		JsonObject message = new JsonObject();
		for (String key : formParams.keySet())
        {
            message.addProperty(key, formParams.getFirst( key ));
        }
		logSupport.log(Level.ERROR, message.toString());
	}
}
