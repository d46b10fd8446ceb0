/*
 * Wizard page that places a LineDelimiterChoose in a one-column composite and forwards the
 * wizard's updateTable and getLineDelimiter calls to it. It fills the preview once when the
 * control is built.
 */
package org.fensafen.xucker.rcp.speech.wizards;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.fensafen.xucker.rcp.speech.SpeechPlugin;

/**
 * Wizard page for choosing how the text is split.
 */

public class MultiOutputWizardDelimiterPage extends WizardPage {

	private ISelection selection;
	private String text;

	/**
	 * Constructor for MultiOutputWizardDelimiterPage.
	 * 
	 * @param selection
	 */
	public MultiOutputWizardDelimiterPage(ISelection selection) {
		super(SpeechPlugin.getResourceString("splitexport"));
		setTitle(SpeechPlugin.getResourceString("choice_split_point"));
		setDescription(SpeechPlugin.getResourceString("choice_how_to_split_text"));
		this.selection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite
			.setLayout(new GridLayout(1, true));
		chooser = new LineDelimiterChoose(composite, SWT.NONE);
		// Draws the first preview from the wizard's current text and choices.
		initialize();
	}

	public void updateTable() {
		chooser.updateTable();
	}

	public String getLineDelimiter() {
		return chooser.getLineDelimiter();
	}

	private void initialize() {
		chooser.updateTable();
	}



	/**
	 * chooser stays null until createControl runs, so updateTable and getLineDelimiter may only be
	 * called after that.
	 */
	private LineDelimiterChoose chooser;

	public String getText() {
		
		return this.text;
	}





}
