/*
 * Exports a model as a PNG image or a PDF/Word report into a temporary file, then hands that file
 * to the user. The image comes from the first registered PNG exporter. The report comes from every
 * publish service with the report profile type, fed with a profile template. On Windows, if
 * findOutlookExecutable locates the mail client, sharing launches it with the file attached;
 * otherwise a Swing save dialog lets the user copy the file elsewhere. Temporary files are only
 * marked for deletion at JVM exit, so they remain readable by the external client until then.
 */
package se.pelrabex.mt.shell;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.imageexport.ModelImageExporter;
import se.pelrabex.extensions.publish.PublishException;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTPublishTemplate;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.mt.measurement.Length;
import se.pelrabex.mt.measurement.Unit;
import se.pelrabex.mt.tools.file.FileUtil;
import se.pelrabex.mt.tools.text.StringUtil;
import se.pelrabex.mt.ui.UISwingUtils;

public class FileSharer {

    /**
     * Resolved once at construction, so later language switches in Babel do not change the dialog
     * and mail texts of an existing instance.
     */
    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final Frame parent;
    /**
     * Passed as the report content language in the publish properties; image export reads the
     * store's current language instead.
     */
    private final MTLanguage currentLanguage;

    public FileSharer(Frame parent, MTLanguage currentLanguage) {
        this.parent = parent;
        this.currentLanguage = currentLanguage;
    }

    /**
     * A null path means no PNG exporter is registered; in that case nothing is shared and no error
     * is raised.
     */
    public void shareImage(MTCompleteModel model) throws IOException {
        Path path = createImage(model);
        if (path != null) {
            share(path);
        }
    }

    /**
     * Report failures surface as UncheckedIOException from shareReport, not as the declared
     * IOException.
     */
    public void shareWordReport(MTCompleteModel model) throws IOException {
        shareReport(model, "application/docx", null);
    }

    public void sharePDFReport(MTCompleteModel model) throws IOException {
        shareReport(model, "application/pdf", null);
    }

    /**
     * The store's default template is fetched once and reused for every matching service. If
     * several services match, the report is produced and shared once per service; if none match,
     * the call silently does nothing. Both public callers pass a null target, so the result is
     * always shared, not saved.
     */
    private void shareReport(MTCompleteModel model, String contentType, Path target) {
        MTPublishTemplate reportTemplate = ExtensionFramework.getStore().
                getServer().getDefaultPublishTemplate("2conciliate_report_profile");
        ExtensionFramework.getServices(PublishService.class).stream()
                .filter(service -> "2conciliate_report_profile".equals(service.getProfileType()))
                .forEach(service -> shareReport(model, currentLanguage,
                service, reportTemplate, contentType, target));
    }

    private void shareReport(
            MTCompleteModel model,
            MTLanguage language,
            PublishService service,
            MTPublishTemplate reportTemplate,
            String contentType,
            Path target) {
        try {
            InputStream profileStream;

            // A server template wins; otherwise the bundled profile for the current UI language's
            // ISO name is used, which may differ from the language argument.
            if (reportTemplate != null) {
                profileStream = new ByteArrayInputStream(reportTemplate.getPublishTemplateData());
            } else {
                // use default profile.
                profileStream = getClass().getResourceAsStream("/default-profile_" + Babel.getInstance().getCurrentLanguage()
                        .getISOName() + ".publishx");
            }
            

            // importProfile takes a File, so the profile bytes are copied to a temp file first;
            // the try-with-resources closes whichever stream was chosen.
            Path profileZip = Files.createTempFile("report", ".publishx");
            profileZip.toFile().deleteOnExit();

            try (InputStream in = profileStream) {
                Files.copy(in, profileZip, StandardCopyOption.REPLACE_EXISTING);
            }

            PublishProfile profile = service.importProfile(profileZip.toFile());

            // Only the exact "application/pdf" string yields ".pdf"; every other content type gets
            // ".docx".
            String suffix = "application/pdf".equals(contentType) ? ".pdf" : ".docx";
            
            Path path = createTempFile(model.getTitle(), suffix);

            Map<String, Object> props = new HashMap<>();
            // The content list holds a single model ID, so one model is published per call.
            props.put("content", Arrays.asList(model.getID()));
            props.put("content-type", contentType);            
            props.put("language", language);

            // ReportUploadProfile receives the service output and copies it to path, so path
            // exists only if the upload step found exactly one file.
            service.publish(profile,
                    new ReportUploadProfile(path),
                    new ReportProgressCallback(),
                    props,
                    false,
                    new HashMap<>());

            if (target == null) {
                share(path);
            } else {
                save(path, target);
            }
        } catch (IOException | PublishException ex) {
            // Both checked exception types are funneled into UncheckedIOException, wrapping a
            // PublishException in a new IOException first.
            throw new UncheckedIOException(ex instanceof IOException ? (IOException) ex : new IOException(ex));
        }
    }

    private Path createImage(MTCompleteModel model) throws IOException {
        // The first exporter whose MIME type is "image/png" is used and the loop returns at once;
        // later exporters are ignored.
        for (ModelImageExporter exporter : ExtensionFramework.getServices(ModelImageExporter.class)) {
            if ("image/png".equals(exporter.getMimeType())) {

                Path path = createTempFile(model.getTitle(), ".png");

                Rectangle bounds = model.getBounds();
                Properties props = new Properties();
                // Width and height reach from the origin to the far edge of the model bounds, not
                // just the bounds' own size; e.g. x=10 and width=200 give a 210 px image width.
                props.setProperty("width", new Length(
                        bounds.getX() + bounds.getWidth(),
                        Unit.PX).toCanonicalString());
                props.setProperty("height", new Length(
                        bounds.getY() + bounds.getHeight(),
                        Unit.PX).toCanonicalString());
                props.setProperty("use.shadows", "false");

                // Scratch directory for the exporter's fill images; the finally block removes it
                // even if write throws, while the PNG itself is kept.
                Path fillImgDir = Files.createTempDirectory("ModelImageExporter");
                props.setProperty("fillImgDirectory", fillImgDir.toString());

                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path.toFile()))) {
                    exporter.write(model, ExtensionFramework.getStore().getCurrentLanguage(), out, props);
                } finally {
                    FileUtil.deltree(fillImgDir.toFile());
                }

                return path;
            }
        }
        return null;
    }

    /**
     * A fresh temp directory per call keeps the sanitized title as the file name without clashing
     * with earlier exports of the same model, e.g. title "Plan" with ".pdf" gives a "Plan.pdf"
     * inside a new lite-share directory.
     */
    private Path createTempFile(String title, String suffix) throws IOException {
        Path dir = Files.createTempDirectory("lite-share");
        return dir.resolve(StringUtil.stripFileNameOfInvalidCharacters(title) + suffix);
    }

    /**
     * A failed copy is shown to the user rather than thrown; the source temp file is marked for
     * exit deletion either way.
     */
    private void save(Path path, Path target) {
        try {
            FileUtil.copy(path.toFile(), target.toFile());
        } catch (IOException ex) {
            ExceptionHandler.show(ex);
        } finally {
            path.toFile().deleteOnExit();
        }
    }

    /**
     * The mail client path returns immediately; every other case continues on the Swing event
     * thread because it opens dialogs.
     */
    private void share(Path... attachments) {
        if (Application.WINDOWS) {
            Path outlook = findOutlookExecutable();

            if (outlook != null) {
                shareToOutlook(outlook, attachments);
                return;
            }
        }

        SwingUtilities.invokeLater(() -> {
            if (Application.WINDOWS) {
                // This prompt appears only on Windows, where the mail client was not found.
                // Answering NO abandons the share, and any other answer, including closing the
                // dialog, falls through to the save dialog.
                int option = JOptionPane.showConfirmDialog(parent,
                        langBundle.getString("FileSharer.couldNotOpenMailClient"), "",
                        JOptionPane.YES_NO_OPTION);
                if (option == JOptionPane.NO_OPTION) {
                    for (Path path : attachments) {
                        path.toFile().deleteOnExit();
                    }
                    return;
                }
            }
            
            // Files from createTempFile always end with their suffix, so the last dot yields
            // ".png", ".pdf" or ".docx" even when the title itself contains dots.
            String suffix = attachments[0].toFile().getName();
            
            suffix = suffix.substring(suffix.lastIndexOf("."));
            
            File file = UISwingUtils.selectFile(parent,
                    UISwingUtils.SAVE,
                    null, "",
                    langBundle.getString("Save"),
                    "2c8 Lite Shared Files",
                    new String[]{suffix});

            if (file != null) {
                // Only the first attachment is saved, even when several are passed.
                save(attachments[0], file.toPath());
            }
        });
    }

    /**
     * The process is started without waiting for it, so the method returns as soon as the client
     * is launched or the launch fails.
     */
    private void shareToOutlook(Path outlook, Path... attachments) {

        Logger.getLogger(getClass().getName()).
                log(Level.INFO, "Sharing to outlook: {0}", attachments[0].toAbsolutePath().toString());

        String subject = langBundle.getString("FileSharer.shareSubject");
        String body = langBundle.getString("FileSharer.shareBody");
        // The body text's format placeholder is filled with a fixed share URL, and literal
        // backslash-n sequences from the bundle become real line breaks.
        body = String.format(body, "http://www.share.example/");
        body = body.replace("\\n", "\n");
        List<String> cmd = new ArrayList<>();
        cmd.add(outlook.toAbsolutePath().toString());
        for (Path attachment : attachments) {
            // Each attachment gets its own /a switch with the absolute path wrapped in quotes; /m
            // then carries the subject and body as a query string.
            cmd.add("/a");
            cmd.add("\"" + attachment.toAbsolutePath().toString() + "\"");
        }
        cmd.add("/m");
        cmd.add("?subject=" + subject + "&body=" + body);
        
        ProcessBuilder pb = new ProcessBuilder(cmd);
        
        try {
            pb.start();
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to start outlook", ex);
        } finally {
            // Marked for deletion only at JVM exit so the external client can still read the
            // attachments after this method returns.
            for (Path path : attachments) {
                path.toFile().deleteOnExit();
            }
        }
    }

    public static void main(String[] args) {
        
        FileSharer.findOutlookExecutable();
    }
    
    /**
     * Queries the registry's default value for the executable's App Paths key. Any failure yields
     * null, and share then falls back to the dialogs: a missing reg command, a key not present, or
     * output too short for the fixed offset.
     */
    private static Path findOutlookExecutable() {
        try {
            // look in registry for Outlook
            ProcessBuilder builder = new ProcessBuilder("reg", "query",
                    "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\OUTLOOK.EXE", "/ve");
            Process proc = builder.start();
                   
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
                // The first two output lines are skipped and the rest joined; the path is taken
                // after the first 27 characters and trimmed.
                String content = reader.lines().skip(2).collect(Collectors.joining(""));
                
                String path = content.substring(27).trim();
                return Paths.get(path);
            }

        } catch (Exception ex) {
            Logger.getLogger(FileSharer.class.getName()).
                    log(Level.SEVERE, "Failed to get outlok path from registry");
            return null;
        }
    }

    
    /**
     * Receives the publish service's output directory and copies its single file to the path
     * chosen by shareReport.
     */
    private class ReportUploadProfile implements UploadProfile {

        private final Path path;

        public ReportUploadProfile(Path path) {
            this.path = path;
        }

        @Override
        public long getID() {
            return 7;
        }

        @Override
        public void upload(File source, BiFunction<Path, String, Boolean> removeExistingFilter, ProgressCallback progress) throws UploadException, IOException {
            // A copy happens only when the source is a directory holding exactly one regular file;
            // any other shape leaves the target untouched without error.
            if (source.isDirectory()) {
                File[] files = source.listFiles();
                if (files != null) {
                    if (files.length == 1 && files[0].isFile()) {
                        FileUtil.copy(files[0], path.toFile());
                    }
                }
            }
        }

        @Override
        public boolean isEditable() {
            return false;
        }

        @Override
        public boolean isWebbable() {
            return false;
        }

        @Override
        public boolean isBrowsable() {
            return false;
        }

        @Override
        public void save() throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void remove() throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public URL getURL() {
            return null;
        }

        @Override
        public URL getBrowsableURL() throws MalformedURLException {
            return null;
        }

        @Override
        public Class<? extends UploadService> getUploadService() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

    }

    /**
     * Progress is discarded, the job never reports a user abort, and only exceptions are logged.
     */
    private class ReportProgressCallback implements ProgressCallback {

        public ReportProgressCallback() {
        }

        @Override
        public void startProgress(int steps) {
            // ignore...
        }

        @Override
        public void startStep(int step, String title, boolean b) {
            // ignore...
        }

        @Override
        public void stepProgress(int percent) {
            // ignore...
        }

        @Override
        public void stepDescription(String desc) {
            // ignore...
        }

        @Override
        public void finished() {
            // ignore...
        }

        @Override
        public boolean isUserAborting() {
            return false;
        }

        @Override
        public void aborted() {
            // ignore...
        }

        @Override
        public void exception(Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }

        @Override
        public void log(String log) {
            // ignore...
        }

        @Override
        public void logWarning(String l) {
            // ignore...
        }

        @Override
        public boolean isGUI() {
            // Returning false reports to the service that no GUI is attached to this callback.
            return false;
        }
    }
}
