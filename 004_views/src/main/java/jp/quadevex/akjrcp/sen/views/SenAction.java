/*
 * Runs one of several Japanese text conversions on the text in SenView's input area and writes the
 * output to its result area. The workbench calls init, then run with the chosen action. run finds
 * the open SenView, loads a StringTagger through SenTools, wraps it in a StringTaggerControler and
 * picks the conversion by action id. For the hiragana variants it then passes the output through
 * kanaToGana.
 */
package jp.quadevex.akjrcp.sen.views;

import java.io.IOException;

import jp.quadevex.akjrcp.sen.SenTools;
import jp.quadevex.akjrcp.sen.StringTaggerControler;

import net.java.sen.StringTagger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SenAction implements IViewActionDelegate {

	private IViewPart view;

	private static final String baseActionName = "sen.actions";

	public final static String KANA = "kana";

	public final static String HATUON = "hatuon";
	
	public final static String GANA = "gana";
	
	public static final String WAKATI = "wakati";

	/**
	 * Each id is baseActionName, a dot and a suffix, so ID_KANA is "sen.actions.kana". run matches
	 * action.getId() against these ids. ID_GANA_HATUON uses its own literal suffix rather than
	 * joining GANA and HATUON.
	 */
	public static final String ID_KANA = baseActionName + "." + KANA;

	public static final String ID_HATUON = baseActionName + "." + HATUON;
	
	public static final String ID_GANA = baseActionName + "." + GANA;

	public static final String ID_GANA_HATUON = baseActionName + ".gana_hatuon";

	public static final String ID_WAKATI = baseActionName + "." + WAKATI;

	private IWorkbenchWindow window;

	/**
	 * An id matching no branch leaves result empty, which clears the result area. IOException and
	 * IllegalArgumentException are printed and shown in an error box, and the result area keeps
	 * its old text.
	 */
	public void run(IAction action) {

		// The view is looked up by ID_VIEW on the active page each time run is called, not taken
		// from the view passed to init.
		SenView senView = (SenView) PlatformUI
				.getWorkbench()
				.getActiveWorkbenchWindow()
				.getActivePage()
				.findView(SenView.ID_VIEW);

		if (senView == null) {
			SenView.log.info("senView is null:");
		}

		try {
			String result = "";
			StringTagger taggar = SenTools.loadStringTagger();
			SenView.log.info(taggar);
			StringTaggerControler controler = new StringTaggerControler(taggar);
			SenView.log.info(controler);
			String input = senView.getInputArea().getText();
			SenView.log.info("inputText=" + input);

			// Ids are tested with equals in this order. HATUON and GANA_HATUON use the controller
			// built above. KANA, WAKATI and GANA load a fresh tagger and read the input area
			// again, which yields the same text as input.
			if (action.getId().equals(SenAction.ID_HATUON)) {
				result = controler.getPronunciation(input);
			}
			else if (action.getId().equals(SenAction.ID_KANA)) {
				result = new StringTaggerControler(SenTools.loadStringTagger())
						.getReading(senView.getInputArea().getText());
			}
			else if (action.getId().equals(SenAction.ID_WAKATI)) {
				result = new StringTaggerControler(SenTools.loadStringTagger())
						.getWakati(senView.getInputArea().getText());
			}
			else if (action.getId().equals(SenAction.ID_GANA_HATUON)) {
				// The conversion runs on the controller's result, so only the characters of that
				// result that fall in the ァ..ン range become hiragana.
				result = controler.getPronunciation(input);
				result = kanaToGana(result);
			}
			else if (action.getId().equals(SenAction.ID_GANA)) {
				result = new StringTaggerControler(SenTools.loadStringTagger())
						.getReading(senView.getInputArea().getText());
				result = kanaToGana(result);
			}

			SenView.log.info("sen analyzed result:" + result);
			senView.getResultArea().setText(result);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// String.valueOf turns a null exception message into the text "null", so the dialog
			// still gets a string.
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Conversion failed", String.valueOf(e.getMessage()));
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Conversion failed", String.valueOf(e.getMessage()));
		}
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

	/** Converts katakana characters (ァ..ン) to the matching hiragana. */
	public static String kanaToGana(String s) {
		System.out.println(((int) "ァ".charAt(0)));
		System.out.println(((int) "ン".charAt(0)));
		System.out.println(((int) "ぁ".charAt(0)));
		// Each char is replaced in place in the buffer. The length never changes because every
		// mapping is one char to one char.
		StringBuffer sb = new StringBuffer(s);
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			// Katakana ァ (U+30A1) through ン (U+30F3) lie a fixed 0x60 above hiragana ぁ (U+3041).
			// Subtracting ァ and adding ぁ shifts by that amount, so ア U+30A2 becomes あ U+3042.
			// Chars outside the range, such as ー or ヴ (U+30F4), pass through unchanged.
			if ('ァ' <= c && c <= 'ン') {
				sb.setCharAt(i, (char) (c - 'ァ' + 'ぁ'));
			}
		}
		return sb.toString();
	}

}
