/*
 * Inserts speech markup tags into the text view's input area. The constructor fills tagList with
 * one Tag per action id, giving the element name, whether the tag is self-closing, and a default
 * attribute string. On run, the tag whose key matches the action id is used: a paired tag wraps
 * the current selection, and a self-closing tag is inserted at the caret when nothing is selected.
 * Any other combination leaves the text unchanged.
 */
package sytazo.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.speech.gtalk.Gtalk;

import sytazo.views.GtalkView;

public class GtalkTagAction implements IViewActionDelegate {

	/**
	 * Describes one insertable tag. key is the action id that selects it, name is the element
	 * name, single marks a self-closing tag, and attribute is the text placed after the name,
	 * empty for none.
	 */
	public class Tag{
		private String key;
		private String name;
		private boolean single;
		private String attribute;
		public Tag(String key,String name,boolean single,String attribue){
			this.key = key;
			this.name = name;
			this.single = single;
			this.attribute = attribue;
		}
		public String getAttribute() {
			return attribute;
		}
		public void setAttribute(String attribute) {
			this.attribute = attribute;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public boolean isSingle() {
			return single;
		}
		public void setSingle(boolean single) {
			this.single = single;
		}
	}
	private IViewPart view;
	private static final String ACTION_SILENCE      = "sytazo.actions.silence";
	private static final String ACTION_EMPH         = "sytazo.actions.emph";
	private static final String ACTION_PRON         = "sytazo.actions.pron";
	private static final String ACTION_VOICE        = "sytazo.actions.voice";
	private static final String ACTION_VOLUME       = "sytazo.actions.volume";
	private static final String ACTION_RATE         = "sytazo.actions.rate";
	private static final String ACTION_PITCH_LEVEL  = "sytazo.actions.pitch_level";
	private static final String ACTION_PITCH_RANGE  = "sytazo.actions.pitch_range";
	private static final String ACTION_CONTEXT      = "sytazo.actions.context";
	private static final String ACTION_SPELL        = "sytazo.actions.spell";
	private IWorkbenchWindow window;
	private List tagList = new ArrayList();

	public GtalkTagAction(){
		// Keys are unique, so run matches at most one entry. The two pitch actions share the
		// element name PITCH and differ only in the LEVEL or RANGE attribute.
		tagList.add(new Tag(ACTION_SILENCE,"SILENCE",true,"MSEC=\"1000\""));
		tagList.add(new Tag(ACTION_EMPH,"EMPH",false,""));
		tagList.add(new Tag(ACTION_PRON,"PRON",false,"SYM=\"オキカエ\u2019テネ\""));
		tagList.add(new Tag(ACTION_VOICE,"VOICE",false,"OPTIONAL=\"female01\""));
		tagList.add(new Tag(ACTION_VOLUME,"VOLUME",false,"LEVEL=\"2\""));
		tagList.add(new Tag(ACTION_RATE,"RATE",false,"SPEED=\"2.0\""));
		tagList.add(new Tag(ACTION_PITCH_LEVEL,"PITCH",false,"LEVEL=\"1.5\""));
		tagList.add(new Tag(ACTION_PITCH_RANGE,"PITCH",false,"RANGE=\"1.5\""));
		tagList.add(new Tag(ACTION_CONTEXT,"CONTEXT",false,"TYPE=\"NUMBER\""));
		tagList.add(new Tag(ACTION_SPELL,"SPELL",false,""));
	}
	
	public void run(IAction action) {
		GtalkView gtalkView = (GtalkView)PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow()
			.getActivePage().findView(GtalkView.ID_VIEW);
		Tag[] tags = (Tag[])tagList.toArray(new Tag[tagList.size()]);
		for (int i = 0 ; i<tags.length;i++){
			if(action.getId().equals(tags[i].getKey())){
				// pt.x is the selection start and pt.y its end. The text before and after them is
				// spliced back around the tag, and the whole text is replaced with setText.
				Point pt = gtalkView.getInputArea().getSelection();
				System.out.println(pt);
				String str = gtalkView.getInputArea().getSelectionText();
				String preText	= gtalkView.getInputArea().getText(0,pt.x-1);
				String endText	= gtalkView.getInputArea().getText(
						pt.y,gtalkView.getInputArea().getText().length());

				// Example: in abcdef with cd selected, EMPH gives ab<EMPH>cd</EMPH>ef.
				if(str.length()>0){
					if(!tags[i].isSingle()){
						gtalkView.getInputArea().setText(
								preText+
								"<"+tags[i].getName()+
								toAttribute(tags[i].getAttribute())+">"+
								str+
								"</"+tags[i].getName()+">"+
								endText
								);
					}
				}else{
					// Example: with no selection and the caret after abc in abcdef, SILENCE gives
					// abc<SILENCE MSEC="1000"/>def.
					if(tags[i].isSingle()){
						gtalkView.getInputArea().setText(
								preText+
								"<"+tags[i].getName()+
								toAttribute(tags[i].getAttribute())+"/>"+
								endText
								);
					}
				}
				// Stops at the first key match, since the action has been handled.
				break;
			}
		}

	}
	/**
	 * Adds a leading space only for a non-empty attribute, so EMPH becomes <EMPH> and not <EMPH >.
	 */
	private String toAttribute(String attr){
		if(attr.length()>0){
			return " "+attr;
		}
		return "";
	}
	private String fixText(String orgText){
		String text = orgText;
		text = text.replaceAll("\n", "");
		text = text.replaceAll("\r", "");
		return text;
	}
	public void selectionChanged(IAction action, ISelection selection) {
	}
	public void dispose() {
	}
	public void init(IViewPart view) {
		this.view = view;
	}
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
	public static class GtalkPlayer extends Thread{
		private String gtalkText;
		private GtalkTagAction owner;
		public GtalkPlayer(GtalkTagAction _owner,String gtalkText){
			this.owner = _owner;
			this.gtalkText = gtalkText;
		}
		public void run(){
			try {
				owner.gtalk.play(gtalkText);
			} catch (IOException e) {
				Gtalk.log.warn(e);
			}
		}
	}
	private Gtalk gtalk;
}
