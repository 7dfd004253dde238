package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for android-pdf-viewer's PDFView (a PDF renderer, not served): a plain area that takes
 * a file and checks that it is a PDF; it draws no pages.
 */
public class PDFView extends FrameLayout {
    private File mFile;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The file shown, or null before a load. */
    public File getFile() {
        return mFile;
    }

    public class Configurator {
        private final File mSource;

        Configurator(File file) {
            mSource = file;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** Throws when the file can't be read or does not start like a PDF. */
        public void load() {
            byte[] head = new byte[5];
            try (FileInputStream in = new FileInputStream(mSource)) {
                if (in.read(head) != 5 || !new String(head, "US-ASCII").equals("%PDF-")) throw new IllegalArgumentException("not a PDF");
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            mFile = mSource;
        }
    }
}
