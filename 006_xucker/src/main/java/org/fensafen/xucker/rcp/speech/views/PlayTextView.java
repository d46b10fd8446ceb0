/*
 * Text editor view whose toolbar buttons follow speech playback. The listener returned by
 * getSpeechListener enables or disables the play, play-selection and stop actions by their
 * contribution ids as playback starts, finishes or is cancelled. Callers read or replace the text
 * and selection through getText, setText and getSelectionText. setWrap swaps the text widget for
 * one with a different wrap style.
 */
package org.fensafen.xucker.rcp.speech.views;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.fensafen.xucker.speech.multi.MultiTypeTextSpeechListener;

public class PlayTextView extends ViewPart {

	public static final String VIEW_ID=PlayTextView.class.getName();
	
	public static Log log = LogFactory.getLog(PlayTextView.class);

	private Text textArea;
	
    private MultiTypeTextSpeechListenerImplement speechListener;
    
    /**
     * Finds the toolbar item by its contribution id. If no item has that id, or the item does not
     * wrap an action, nothing happens. The found action is cast to the concrete Action class.
     */
    public void setActionEnabled(boolean enabled,String actionId){
    	IToolBarManager toolbar = this.getViewSite().getActionBars().getToolBarManager();
		IContributionItem ic = toolbar.find(actionId);
		if(ic != null && ic instanceof ActionContributionItem)
		{
			ActionContributionItem aic=(ActionContributionItem)ic;
			Action iaction = (Action)aic.getAction();
			iaction.setEnabled(enabled);
		}  
    }
    
    /**
     * Despite its name, this only checks the matching toolbar action and never unchecks it.
     */
    public void setSelection(String actionId){
    	IToolBarManager toolbar = this.getViewSite().getActionBars().getToolBarManager();
		IContributionItem ic = toolbar.find(actionId);
		if(ic != null && ic instanceof ActionContributionItem)
		{
			ActionContributionItem aic=(ActionContributionItem)ic;
			IAction iaction = aic.getAction();
			iaction.setChecked(true);
		}  
    }
	
	
	/**
	 * playStart disables both play actions and enables stop. playFinish and cancel restore the
	 * opposite state, so only one side can be clicked at a time.
	 */
	public class MultiTypeTextSpeechListenerImplement implements MultiTypeTextSpeechListener

	{
		public void playStart() {
			
			setActionEnabled(false,"org.fensafen.xucker.rcp.speech.actions.PlayerAction.playselection");
			setActionEnabled(false,"org.fensafen.xucker.rcp.speech.actions.PlayerAction.play");
			setActionEnabled(true,"org.fensafen.xucker.rcp.speech.actions.PlayerAction.stop");
			
		}

		public void playFinish() {
			setActionEnabled(true,"org.fensafen.xucker.rcp.speech.actions.PlayerAction.playselection");
			setActionEnabled(true,"org.fensafen.xucker.rcp.speech.actions.PlayerAction.play");
			setActionEnabled(false,"org.fensafen.xucker.rcp.speech.actions.PlayerAction.stop");			
		}

		public void cancel() {
			setActionEnabled(true,"org.fensafen.xucker.rcp.speech.actions.PlayerAction.playselection");
			setActionEnabled(true,"org.fensafen.xucker.rcp.speech.actions.PlayerAction.play");
			setActionEnabled(false,"org.fensafen.xucker.rcp.speech.actions.PlayerAction.stop");			
		}
	}
	
	private void setVoiceSetting() {
		VoiceSettingView view = (VoiceSettingView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(VoiceSettingView.VIEW_ID);
		view.getDurationStrech();
		view.getPitchShift();
		
	}
	
	public String getSelectionText()
	{
		return textArea.getSelectionText();
	}
	
	public PlayTextView() {

		log.trace("init");
		
	}

	public void createPartControl(Composite parent) {
	    
		log.trace("createPartControl");
		
		speechListener = new MultiTypeTextSpeechListenerImplement();
		
		textArea=new Text(parent,SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL);

	}

	/**
	 * SWT text style bits are fixed when the widget is created, so wrapping is changed by
	 * disposing the widget and building a new one under the same parent. The text and selection
	 * range are copied over first, and parent.layout() places the new widget.
	 */
	public void setWrap(boolean wrap)
	{		
		Composite parent = textArea.getParent();
		
		String text = textArea.getText();
		
		Point pt = textArea.getSelection();
		
		textArea.dispose();
		
		// Wrapping replaces horizontal scrolling. With wrap off, the widget gets the same style as
		// in createPartControl.
		int warpStyle = wrap ? SWT.WRAP:SWT.H_SCROLL;
		
		textArea=new Text(parent,SWT.MULTI| SWT.V_SCROLL|warpStyle);

		textArea.setText(text);
		textArea.setSelection(pt);
		
		parent.layout();
	}

	public String getText() {
		return textArea.getText();
	}

	public void setText(String value) {
		textArea.setText(value);
	}

	public void setFocus() {
		textArea.setFocus();
	}
	
	public MultiTypeTextSpeechListenerImplement getSpeechListener() {
		return speechListener;
	}

	public void setSpeechListener(MultiTypeTextSpeechListenerImplement implement) {
		speechListener = implement;
	}

}
