/*
 * Callback interface whose five methods all take an x and y pair: two yes/no queries, two moves
 * forward and back, and a change notice.
 */
package org.fensafen.xucker.rcp.subplayer.label;

public interface LabelControler {
	public boolean canMoveNext(int x, int y);
	public boolean canMovePrev(int x, int y);	
	public void moveNext(int x, int y);
	public void movePrev(int x, int y);	
	public void changed(int x, int y);	
}
