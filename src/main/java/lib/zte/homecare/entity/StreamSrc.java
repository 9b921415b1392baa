/*
 * Describes one stream source, numbered by srcno, with its default quality and resolution and the
 * lists of quality and resolution options, each option a map from string keys to integers.
 */
package lib.zte.homecare.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StreamSrc implements Serializable {
	public int defaultquality;
	public int defaultresolution;

	/**
	 * Both lists start empty, so getters return non-null until a setter stores null; getters
	 * return the live list and setters keep the caller's list, so changes on either side are
	 * shared.
	 */
	public List<Map<String, Integer>> qualityset = new ArrayList<Map<String, Integer>>();
	public List<Map<String, Integer>> resolutionset = new ArrayList<Map<String, Integer>>();

	public int srcno;

	public int getDefaultquality() {
		return defaultquality;
	}

	public int getDefaultresolution() {
		return defaultresolution;
	}

	public List<Map<String, Integer>> getQualityset() {
		return qualityset;
	}

	public List<Map<String, Integer>> getResolutionset() {
		return resolutionset;
	}

	public int getSrcno() {
		return srcno;
	}

	public void setDefaultquality(int defaultquality) {
		this.defaultquality = defaultquality;
	}

	public void setDefaultresolution(int defaultresolution) {
		this.defaultresolution = defaultresolution;
	}

	public void setQualityset(List<Map<String, Integer>> qualityset) {
		this.qualityset = qualityset;
	}

	public void setResolutionset(List<Map<String, Integer>> resolutionset) {
		this.resolutionset = resolutionset;
	}

	public void setSrcno(int srcno) {
		this.srcno = srcno;
	}

}
