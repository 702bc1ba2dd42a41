/*
 * Flattens a ProjectBean into project name, key and avatar URL elements on top of a
 * DefaultRestResponse. Each getter returns null until setProjectBean is called with a non-null
 * bean.
 */
package com.velvovan.simplewiki.dto;

import com.velvovan.simplewiki.rest.DefaultRestResponse;

import javax.xml.bind.annotation.XmlElement;

public class ProjectBeanWrapper extends DefaultRestResponse {
	private ProjectBean projectBean;

	public void setProjectBean (ProjectBean projectBean) {
		this.projectBean = projectBean;
	}

	@XmlElement
	public String getProjectName () {
		return projectBean == null ? null : projectBean.getProjectName ();
	}

	@XmlElement
	public String getProjectKey () {
		return projectBean == null ? null : projectBean.getProjectKey ();
	}

	@XmlElement
	public String getProjectAvatarUrl () {
		return projectBean == null ? null : projectBean.getProjectAvatarUrl ();
	}
}
