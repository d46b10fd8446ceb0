/*
 * A wizard page that hosts a FileNameChoose control and builds the output file name for each line
 * of split text. In text mode a name is the line itself, shortened to a file-safe name, plus the
 * extension; otherwise it is header, a zero-padded counter starting at 1, and footer, plus the
 * extension. The extension always comes from MultiOutput.current.getExtension(). Before
 * createControl has run, chooser is null and counter names with an empty header and footer and
 * three digits are produced.
 */
package org.fensafen.xucker.rcp.speech.wizards;

import java.io.IOException;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;
import org.fensafen.xucker.rcp.speech.views.PlayTextView;

public class MultiOutputWizardFileNamePage extends WizardPage {
	private ISelection selection;
	private FileNameChoose chooser;

	public MultiOutputWizardFileNamePage(ISelection selection) {
		super(SpeechPlugin.getResourceString("splitexport"));
		setTitle(SpeechPlugin.getResourceString("choose_how_to_renamefile"));
		setDescription(SpeechPlugin.getResourceString("define_filename"));
		this.selection = selection;
	
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		GridLayout gridLayout = new GridLayout(1, true);
		container.setLayout(gridLayout);

		chooser = new FileNameChoose(container,SWT.NULL);
		initialize();
	}

	private void initialize() {

		PlayTextView view = (PlayTextView) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().findView(
						PlayTextView.VIEW_ID);
		chooser.updateTable();

		
	}

	/**
	 * Without a chooser, lines "x" and "y" give "001" and "002", each followed by the extension.
	 */
	public String[] getFileNames(String[] texts) {
		if (null != chooser)
			return getFileNames(texts, chooser.getFileNameHeader(),
				chooser.getFileNameFooter(), chooser.getNumberLength());
		else
			return getFileNames(texts, "", "", "3");
	}
	
	private String[] getFileNames(String[] texts, String header,
			String footer, String num) {
		String[] result = new String[texts.length];
		for (int i = 0; i < texts.length; i++) {

			// In text mode the line itself, after FileNameUtils.replaceNonFileName cuts it to 128
			// characters, plus the extension becomes the name.
			if (null != chooser && chooser.isNumberName() == false) {
				result[i] = FileNameUtils.replaceNonFileName(texts[i], "", 128)
						+ MultiOutput.current.getExtension();
			} else {
				// With header "a", footer "b" and length "3", the first line (i = 0) gives "a001b"
				// plus the extension.
				result[i] = header + toNumber(i + 1, num) + footer
						+ MultiOutput.current.getExtension();
			}
		}

		// Line text can repeat, so text-mode names go through avoidSameName. If it throws
		// IOException, the stack trace is printed and the names are returned unchanged.
		if (null != chooser && chooser.isNumberName() == false) {
			try {
				result = FileNameUtils.avoidSameName(result, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Pads with leading zeros up to numberLength and never truncates: 7 with "3" gives "007", 1234
	 * with "3" stays "1234". numberLength must parse as an int, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	private String toNumber(int number, String numberLength) {
		int length = Integer.parseInt(numberLength);
		String result = number + "";
		while (result.length() < length) {
			result = "0" + result;
		}

		return result;
	}

	/**
	 * Needs createControl to have run first, because chooser is null until then.
	 */
	public void updateTable() {
		chooser.updateTable();
	}

}
