package jaltenix.css.core.util;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Generic streaming XML processor that converts XML nodes into
 * {@link Map} of
 * key value pairs so they can be processed
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class XMLStreamer {

    private final String mSplitAtNode;
    private XMLProcessWatch mWatcher = null;

    private XMLProcessCondition mCanStart = (n) -> true;
    private XMLProcessCondition mCanStop = (n) -> false;

    /**
     * Initializes XMLStreamer
     *
     * @param pSplitAtNode at which node should streams be created
     */
    public XMLStreamer(final String pSplitAtNode) {
        this.mSplitAtNode = pSplitAtNode;
    }

    public XMLStreamer withCanStart(final XMLProcessCondition pCanStart) {
        this.mCanStart = pCanStart;
        return this;
    }

    public XMLStreamer withCanStop(final XMLProcessCondition pCanStop) {
        this.mCanStop = pCanStop;
        return this;
    }

    public XMLStreamer withWatcher(final XMLProcessWatch pWatcher) {
        this.mWatcher = pWatcher;
        return this;
    }

    /**
     * Processes an XML {@link InputStream} and returns a {@link Stream} of mapped
     * rows, one per node named like the split node.
     *
     * @param pInputStream input XML stream
     * @param mapper       maps each node's key-value map to a row
     * @return stream of mapped rows
     * @throws Exception if stream cannot be opened or parsed
     */
    public <T> Stream<T> processXmlStream(final InputStream pInputStream, RowMapper<T> mapper) throws Exception {
        final XMLInputFactory factory = XMLInputFactory.newInstance();
        // DTDs and external entities are turned off so the XML input cannot pull in outside
        // content.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        final XMLStreamReader reader = factory.createXMLStreamReader(pInputStream);

        // Size is unknown, hence Long.MAX_VALUE; the stream is lazy and reads from the parser only
        // as rows are pulled.
        final Spliterator<T> spliterator = new Spliterators.AbstractSpliterator<>(Long.MAX_VALUE,
                Spliterator.ORDERED | Spliterator.NONNULL) {
            boolean started = false;
            boolean finished = false;

            @Override
            public boolean tryAdvance(final Consumer<? super T> action) {
                if (this.finished) {
                    return false;
                }
                try {
                    while (reader.hasNext()) {
                        final int event = reader.next();
                        if (event == XMLStreamConstants.START_ELEMENT) {
                            if (mWatcher != null) {
                                mWatcher.onStartElement(reader);
                            }
                            // The stop check runs only after start and at each start element, so a
                            // stop condition is never tested on the element that triggered the
                            // start.
                            if (!this.finished && this.started) {
                                this.finished = mCanStop.check(reader);
                            }

                            if (this.finished) {
                                return false;
                            }

                            if (!this.started) {
                                this.started = mCanStart.check(reader);
                            }

                            // Elements before the start condition holds are skipped without
                            // producing a row.
                            if (!this.started) {
                                continue;
                            }

                            // Only elements named like the split node become rows; readNode
                            // consumes the whole subtree, so nested split-named elements are not
                            // emitted separately.
                            if (mSplitAtNode.equals(reader.getLocalName())) {
                                final Map<String, Object> nodeMap = (Map<String, Object>) readNode(reader);
                                final T mapped = mapper.onRow(nodeMap);
                                action.accept(mapped);
                                return true; // more elements may follow
                            }
                        }
                    }
                    // No more elements
                    this.finished = true;
                    return false;
                } catch (final Exception e) {
                    // Wrap checked exceptions into unchecked
                    final String ctx = String.format("%s - %s", e.getClass().getSimpleName(), e.getMessage());
                    // Any parse or mapper failure ends the stream with an unchecked exception
                    // wrapping the original.
                    throw new RuntimeException("Error processing XML stream: " + ctx, e);
                }
            }
        };
        // The reader is closed only when the stream is closed, so callers should use
        // try-with-resources; the input stream itself is not closed here.
        return StreamSupport.stream(spliterator, false).onClose(() -> {
            try {
                reader.close();
            } catch (final Exception ignored) {
            }
        });
    }

    /**
     * Reads a full XML node into a nested Map structure.
     *
     * <p>
     * Repeated tags within the same node are preserved as {@link List} values.
     * </p>
     *
     * @param reader current parsing stream
     * @return a parsed map representing the node, or its parsed text value if it
     *         has no child tags
     * @throws Exception on XML reading error
     */
    private Object readNode(final XMLStreamReader reader) throws Exception {
        final String nodeName = reader.getLocalName();
        final Map<String, Object> node = new LinkedHashMap<>();
        final StringBuilder textBuffer = new StringBuilder();

        while (reader.hasNext()) {
            final int event = reader.next();

            switch (event) {
                case XMLStreamConstants.START_ELEMENT -> {
                    final String childName = reader.getLocalName();
                    final Object childValue = readNode(reader);

                    final Object existing = node.get(childName);
                    // A first child holding nested elements is always stored in a list so
                    // consumers can treat it as a collection; a first text child stays a plain
                    // value until repeated.
                    if (!node.containsKey(childName)) {
                        // Single occurrence: keep plain value, nested nodes go into a list
                        if (childValue instanceof Map) {
                            // Preserve XML collection semantics (always list)
                            final List<Object> list = new ArrayList<>();
                            list.add(childValue);
                            node.put(childName, list);
                        } else {
                            node.put(childName, childValue);
                        }
                    } else if (existing instanceof List) {
                        // Already a list (repeated earlier)
                        ((List) existing).add(childValue);
                    } else {
                        // Convert existing single value to list on duplicate
                        final List<Object> list = new ArrayList<>();
                        list.add(existing);
                        list.add(childValue);
                        node.put(childName, list);
                    }
                }

                // Text is collected but used only when the node has no child elements; mixed
                // content text is discarded.
                case XMLStreamConstants.CHARACTERS, XMLStreamConstants.CDATA, XMLStreamConstants.SPACE -> {
                    final String text = reader.getText();
                    if (text != null) {
                        textBuffer.append(text);
                    }
                }

                case XMLStreamConstants.END_ELEMENT -> {
                    // The name check is needed because child END_ELEMENT events are consumed by
                    // the recursive call, so this matches only the node's own end.
                    if (reader.getLocalName().equals(nodeName)) {
                        final String textValue = textBuffer.toString();

                        // If contains only text, return plain value instead of map
                        if (node.isEmpty()) {
                            // Empty elements become null through parseValue; whitespace-only text
                            // stays a string.
                            return parseValue(textValue);
                        }
                        return node;
                    }
                }
            }
        }
        // Reached only if the document ends before this node's end tag.
        return node;
    }

    /**
     * Parses a raw text value.
     *
     * <p>
     * Converts empty strings to {@code null}. Numeric parsing can be added here
     * if needed.
     * </p>
     *
     * @param pValue raw string value
     * @return parsed value (currently string)
     */
    protected Serializable parseValue(final String pValue) {
        if (pValue == null || pValue.isEmpty()) {
            return null;
        }
        return pValue;
    }

    @FunctionalInterface
    public static interface RowMapper<T> {
        public T onRow(Map<String, Object> pNodeMap) throws Exception;
    }

    @FunctionalInterface
    public static interface XMLProcessCondition {
        boolean check(XMLStreamReader pReader) throws XMLStreamException;
    }

    @FunctionalInterface
    public static interface XMLProcessWatch {
        void onStartElement(final XMLStreamReader pReader) throws XMLStreamException;
    }
}
