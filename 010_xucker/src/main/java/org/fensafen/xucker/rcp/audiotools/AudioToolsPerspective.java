package org.fensafen.xucker.rcp.audiotools;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.fensafen.xucker.rcp.audiotools.views.SimpleConvertView;
import org.fensafen.xucker.rcp.mediainfo.views.MediaInfoView;

/**
 * Default audio tools layout: conversion and media info views share a left folder, with the
 * console below and a shortcut to the spectrogram perspective.
 */
public class AudioToolsPerspective implements IPerspectiveFactory {

	public static final String ID = "org.fensafen.xucker.rcp.audiotools.default";

	/**
	 * The console is placed relative to SimpleConvertView, so that view must already be in the
	 * layout when the console is added.
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {

		// add spectrogram perspective
		layout.addPerspectiveShortcut(SpectrogramPerspective.ID);

		// we shall not use editor area in this perspective
		layout.setEditorAreaVisible(false);

		// id of the editor area, used as the layout reference
		String editorArea = layout.getEditorArea();

		// a folder view at the left will contain the views below
		IFolderLayout leftFolder = layout.createFolder("main", IPageLayout.LEFT, 0.3f, editorArea);

		// simple convert view is there
		leftFolder.addView(SimpleConvertView.ID_VIEW);

		// and media info view too
		leftFolder.addView(MediaInfoView.ID_VIEW);

		// place console at the bottom
		layout.addView("org.eclipse.ui.console.ConsoleView", IPageLayout.BOTTOM, 0.7f, SimpleConvertView.ID_VIEW);

	}

}
