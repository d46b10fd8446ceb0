/*
 * Holds the paths of the first and second subtitle files and the audio file, plus a list of Mark
 * objects, through plain getters and setters. Paths start as "" rather than null. equals and
 * hashCode work by reflection over every field, mark list included.
 */
package org.fensafen.xucker.subplayer;

import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class SubPlayFileXmlObject {

	private String firstSubFilePath = "";

	private String secondSubFilePath = "";

	private String firstWavFilePath = "";

	private List markList = new Vector();

	public void addMark(Mark mark) {
		markList.add(mark);
	}

	public void setMarks(Mark[] marks) {
		// Empties the list before copying the array in element by element, so later changes to the
		// array do not reach the list.
		markList.removeAll(markList);
		for (int i = 0; i < marks.length; i++) {
			markList.add(marks[i]);
		}
	}

	public Mark[] getMarks() {
		// Returns a new array on every call, so changing it does not change the stored marks.
		return (Mark[]) markList.toArray(new Mark[markList.size()]);
	}

	/**
	 * The hash changes whenever a path or the mark list changes.
	 */
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	public String getFirstSubFilePath() {
		return firstSubFilePath;
	}

	public void setFirstSubFilePath(String firstSubFilePath) {
		this.firstSubFilePath = firstSubFilePath;
	}

	public String getFirstWavFilePath() {
		return firstWavFilePath;
	}

	public void setFirstWavFilePath(String firstWavFilePath) {
		this.firstWavFilePath = firstWavFilePath;
	}

	public String getSecondSubFilePath() {
		return secondSubFilePath;
	}

	public void setSecondSubFilePath(String secondSubFilePath) {
		this.secondSubFilePath = secondSubFilePath;
	}

}
