package se.pelrabex.extender.imageexport;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import se.pelrabex.extensions.renderer.ModelRenderer;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;

/**
 * Component for rendering the model with image exports as SVG images. The key
 * parameters you should care about is the width and height which are required
 * to export the model.
 *
 * Required parameters:
 * <ul>
 * <li><tt>width</tt> : the image pixel width
 * <li><tt>height</tt> : the image pixel height
 * <li><tt>fillImgDirectory</tt> : the full path to a directory where temporary
 * files can be written
 * </ul>
 *
 * Optional parameters:
 * <ul>
 * <li><tt>useShadow</tt> : true if shadows are supposed to be applied
 * <li><tt>linkResolver</tt> : a bi function taking a language and ID as input
 * and returning an URL as output
 * </ul>
 *
 */
public class SVGImageExporter extends AbstractImageExporter<XMLStreamWriter> {

    /**
     * Matches files by the "svg" extension in file choosers.
     */
    private static final FileNameExtensionFilter SVG_FILTER = new FileNameExtensionFilter("SVG Image" + " (*.svg)", "svg");

    @Override
    public FileNameExtensionFilter getFilter() {
        return SVG_FILTER;
    }

    @Override
    public boolean isVisibleInUI() {
        return true;
    }

    @Override
    public String getMimeType() {
        return "image/svg+xml";
    }

    /**
     * A missing width, height or fillImgDirectory becomes the text "null" through
     * Objects.toString, so write checks for these keys before rendering.
     */
    @Override
    protected ModelRenderer<XMLStreamWriter> createRenderer(Map<String, Object> properties) {
        if (properties == null) {
            throw new NullPointerException("Can not create renderer without properties");
        }
        ModelRenderer<XMLStreamWriter> renderer = createRenderer("image/svg+xml", XMLStreamWriter.class);
        renderer.setAttribute("width", Objects.toString(properties.get("width")));
        renderer.setAttribute("height", Objects.toString(properties.get("height")));
        renderer.setAttribute("fillImgDirectory", Objects.toString(properties.get("fillImgDirectory")));
        renderer.setAttribute("draw.web.component", properties.get("draw.web.component"));
        // Anything but "true", ignoring case, parses as false. When both shadow keys are present,
        // "use.shadows" is applied last and wins.
        if (properties.containsKey("useShadow")) {
            boolean useShadow = Boolean.parseBoolean(Objects.toString(properties.get("useShadow")));
            renderer.setAttribute("useShadow", useShadow);
        }
        if (properties.containsKey("use.shadows")) {
            boolean useShadow = Boolean.parseBoolean(Objects.toString(properties.get("use.shadows")));
            renderer.setAttribute("useShadow", useShadow);
        }
        // The cast checks only that the value is a BiFunction. Its type arguments are not checked
        // here.
        if (properties.containsKey("linkResolver")) {
            BiFunction<MTLanguage, String, String> resolver = (BiFunction<MTLanguage, String, String>) properties.get("linkResolver");
            renderer.setAttribute("linkResolver", resolver);
        }
        return renderer;
    }

    @Override
    public void write(MTCompleteModel model, MTLanguage language, OutputStream out, Map<String, Object> properties) throws IOException {
        // Only the presence of the keys is checked. A key mapped to null still passes.
        Objects.requireNonNull(properties, "properties must be specified");
        if (!properties.containsKey("fillImgDirectory")) {
            throw new IllegalArgumentException("fillImgDirectory must be specified in properties, where temp files are stored");
        }
        if (!properties.containsKey("width")) {
            throw new IllegalArgumentException("width must be specified in properties");
        }
        if (!properties.containsKey("height")) {
            throw new IllegalArgumentException("height must be specified in properties");
        }
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        try {
            // Output is always UTF-8 and buffered, so the flush below is needed to push the
            // document into the caller's stream.
            XMLStreamWriter sw = factory.createXMLStreamWriter(new BufferedWriter(new OutputStreamWriter(out, "UTF-8")));
            render(model, language, sw, properties);
            sw.flush();
            sw.close();
        } catch (XMLStreamException ex) {
            throw new IOException(ex);
        }
    }
}
