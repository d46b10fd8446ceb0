/*
 * Answers whether a subtitle is marked by scanning the project object's marks on every call. A
 * subtitle matches only when both its start and end times equal those of a mark exactly.
 */
package org.fensafen.xucker.subplayer;

import org.fensafen.xucker.subtitle.StandardSubObject;

/**
 * Answers whether a subtitle is marked in the project's marks.
 */
public class MarkControler {
	private SubPlayFileXmlObject xmlObject;

	public MarkControler(SubPlayFileXmlObject xmlObject) {
		this.xmlObject = xmlObject;
	}

	public boolean isMarked(StandardSubObject sub) {
		Mark[] marks = xmlObject.getMarks();
		for (int i = 0; i < marks.length; i++) {
			if (marks[i].getStartTime() == sub.getStartTime() && marks[i].getEndTime() == sub.getEndTime()) {
				return true;
			}
		}
		return false;
	}
}
