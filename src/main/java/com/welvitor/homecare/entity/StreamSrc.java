/*
 * Serializable description of one stream source: its number, the available resolution and quality
 * options as lists of string-to-integer maps, and the default resolution and quality.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StreamSrc implements Serializable{
	private int srcno;
	/**
	 * Both lists start empty rather than null, and the getters hand out these same list objects,
	 * so a caller's edits change this StreamSrc directly.
	 */
	private List<Map<String, Integer>> resolutionset = 
			new ArrayList<>();
	private List<Map<String, Integer>> qualityset = 
			new ArrayList<>();
	private int defaultresolution;
	private int defaultquality;

	public int getSrcno() {
		return srcno;
	}

	public void setSrcno(int srcno) {
		this.srcno = srcno;
	}

	public List<Map<String, Integer>> getResolutionset() {
		return resolutionset;
	}

	public void setResolutionset(List<Map<String, Integer>> resolutionset) {
		this.resolutionset = resolutionset;
	}

	public List<Map<String, Integer>> getQualityset() {
		return qualityset;
	}

	public void setQualityset(List<Map<String, Integer>> qualityset) {
		this.qualityset = qualityset;
	}

	public int getDefaultresolution() {
		return defaultresolution;
	}

	public void setDefaultresolution(int defaultresolution) {
		this.defaultresolution = defaultresolution;
	}

	public int getDefaultquality() {
		return defaultquality;
	}

	public void setDefaultquality(int defaultquality) {
		this.defaultquality = defaultquality;
	}

}
