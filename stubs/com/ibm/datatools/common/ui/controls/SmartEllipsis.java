package com.ibm.datatools.common.ui.controls;

import com.ibm.datatools.common.ui.controls.support.EllipsisDirectoryDialog;
import com.ibm.datatools.common.ui.controls.support.FileFormatter;
import com.ibm.datatools.common.ui.diagnoser.util.DiagnosisEvent;
import com.ibm.datatools.common.ui.diagnoser.util.DiagnosisListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in for the data tools' smart ellipsis field: a text field holding a directory path, with a
 * "..." button that opens a directory dialog. Listeners hear of each change of the text.
 */
public class SmartEllipsis extends Composite {
	private final Text text;
	private final List<DiagnosisListener> listeners = new ArrayList<DiagnosisListener>();
	private FileFormatter formatter;
	private EllipsisDirectoryDialog dialog;

	public SmartEllipsis(Composite parent, int style, int kind) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		text = new Text(this, style);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button button = new Button(this, SWT.PUSH);
		button.setText("..."); //$NON-NLS-1$
		button.addListener(SWT.Selection, e -> {
			String dir = dialog.open(getShell(), text.getText());
			if (dir != null) {
				text.setText(dir);
			}
		});
		text.addListener(SWT.Modify, e -> {
			DiagnosisEvent event = new DiagnosisEvent(this);
			for (DiagnosisListener listener : listeners) {
				listener.diagnosisChanged(event);
			}
		});
	}

	/**
	 * The field's constraints are kept on the field itself.
	 */
	public SmartEllipsis getConstraints() {
		return this;
	}

	public void setDescription(String description) {
		text.setToolTipText(description);
	}

	public void setFormatter(FileFormatter formatter) {
		this.formatter = formatter;
	}

	public void setEllipsisDialog(EllipsisDirectoryDialog dialog) {
		this.dialog = dialog;
	}

	public void addDiagnosisListener(DiagnosisListener listener, Object data) {
		listeners.add(listener);
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String value) {
		text.setText(value);
	}

	/**
	 * A directory path is valid when it is not empty and names no plain file.
	 */
	public boolean isValueValid() {
		return text.getText().length() > 0 && !new File(text.getText()).isFile();
	}

	public Object getObject() {
		return formatter.format(text.getText());
	}
}
