/*
 * Eclipse view action delegate that reads the SenView input text, converts it through the plugin's
 * shared StringTaggerTools, and writes the result into the view's result area. The action id picks
 * the conversion: ID_HATUON for pronunciation, ID_KANA for reading, ID_WAKATI for space-separated
 * tokens. Any other id writes an empty string. A conversion failure shows an error dialog and
 * leaves the result area unchanged.
 */
package AllaNia.actions;

import AllaNia.AllaNiaPlugin;
import AllaNia.views.SenView;

import java.io.IOException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SenAction implements IViewActionDelegate {

	private IViewPart view;
	
	private static final String baseActionName="sen.actions";
	
	public static final String KANA="kana";
	public static final String HATUON="hatuon";
	public static final String WAKATI="wakati";
	
	/**
	 * Ids take the form sen.actions.<suffix>, e.g. sen.actions.kana; run compares action.getId()
	 * against these exact strings.
	 */
	public static final String ID_KANA = baseActionName + "."
	+ KANA;
	public static final String ID_HATUON = baseActionName + "."
	+ HATUON;
	public static final String ID_WAKATI = baseActionName + "."
	+ WAKATI;	
	
	public SenAction() {
		super();
	}

	public void init(IViewPart view) {
		this.view = view;
	}
	
	
    private IWorkbenchWindow window;	
	 public void init(IWorkbenchWindow window) {
	  this.window = window;
	 }

	public void run(IAction action) {
		// The view is found through the active window and page at run time, not through the view
		// passed to init.
		SenView senView = (SenView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(SenView.ID_VIEW);		
		try {
			String result = "";
			if(  action.getId().equals(ID_HATUON) ){
				result = AllaNiaPlugin.getDefault().getStringTaggerTools().getPronunciation(senView.getInputArea().getText());
			}else if( action.getId().equals(ID_KANA) ){
				result = AllaNiaPlugin.getDefault().getStringTaggerTools().getReading(senView.getInputArea().getText());
			}else if( action.getId().equals(ID_WAKATI) ){
				result = AllaNiaPlugin.getDefault().getStringTaggerTools().getWakati(senView.getInputArea().getText());
			}
			senView.getResultArea().setText(result);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// String.valueOf turns a null exception message into the text "null" for the dialog.
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Conversion failed", String.valueOf(e.getMessage()));
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Conversion failed", String.valueOf(e.getMessage()));
		}	
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	 public void dispose() { }	
	
}
