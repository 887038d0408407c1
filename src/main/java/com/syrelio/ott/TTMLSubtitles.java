/*
 * Reads timed subtitle paragraphs from a parsed TTML document into a list of blocks, each holding
 * a start and end time in milliseconds and its text. It can reorder the blocks by start time and
 * write them back as a new TTML file. loadFromDocument fills blocks, replacing any earlier list;
 * sort and save then work on that same public list, so save emits paragraphs in whatever order the
 * list has at that moment. Times are read through SecondParser and written as HH:MM:SS strings.
 */
package com.syrelio.ott;

import com.syrelio.util.Log;
import com.syrelio.util.SecondParser;
import com.syrelio.util.XmlBuilder;
import com.syrelio.util.XpathBuilder;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TTMLSubtitles extends OTTProxyObject {

    public ArrayList<TTMLBlock> blocks = new ArrayList<TTMLBlock>();

    @Override
    protected int loadFromDocument(Document document) {
        try {
            this.blocks = new ArrayList<TTMLBlock>();

            // Matching by local-name() ignores namespace prefixes, so namespaced and plain TTML
            // both match; only p elements that are direct children of tt/body/div are taken.
            NodeList pNodes = XpathBuilder.getNodeList(document, "//*[local-name()='tt']/*[local-name()='body']/*[local-name()='div']/*[local-name()='p']");
            for (int index = 0; index < pNodes.getLength(); index++) {
                Node pNode = pNodes.item(index);

                TTMLBlock block = new TTMLBlock();
                if (!block.loadFromNode(pNode)) {
                    return -2;
                }
                this.blocks.add(block);
            }
            Log.write("INFO: TTML subtitles loaded with "+this.blocks.size()+" blocks");
            return 0;
        }
        catch (Exception exception) {
            Log.write("ERROR: An XML error has occurred (" + exception + ")");
        }
        return -1;

    }

    /**
     * Bubble sort by startTime, with passes repeating until one makes no swap. Equal start times
     * are never swapped, so their order is kept; a list of zero or one block skips the inner loop
     * entirely.
     */
    public void sort() {
        boolean retry = true;
        while(retry)
        {
            retry = false;
            for(int index=0; index<this.blocks.size()-1; index++) {
                TTMLBlock block1 = this.blocks.get(index);
                TTMLBlock block2 = this.blocks.get(index+1);
                if (block1.startTime > block2.startTime) {
                    this.blocks.set(index, block2);
                    this.blocks.set(index+1, block1);
                    retry = true;
                }
            }
        }
    }


    /**
     * Returns false when no document can be built, when building throws, or when XmlBuilder cannot
     * write the file; the output uses un-namespaced tt/head/body/div/p elements with an empty
     * head.
     */
    public boolean save(String pathTTMLSubtitles) {

        Document document = XmlBuilder.buildDocument();
        if (document == null) {
            return false;
        }

        try {
            Element element_tt = document.createElement("tt");
            document.appendChild(element_tt);

            Element element_head = document.createElement("head");
            element_tt.appendChild(element_head);

            Element element_body = document.createElement("body");
            element_tt.appendChild(element_body);

            Element element_div = document.createElement("div");
            element_body.appendChild(element_div);

            for(int index=0; index<this.blocks.size(); index++) {
                TTMLBlock block = this.blocks.get(index);

                // Each newline-separated line of a block becomes its own p carrying the block's
                // shared begin and end. StringTokenizer skips empty lines, so the leading newline
                // that loadFromNode adds yields no empty p: text "\nHello\nWorld" writes two p
                // elements, "Hello" and "World".
                StringTokenizer stringTokenizer = new StringTokenizer(block.text, "\n");
                int tokens = stringTokenizer.countTokens();
                if (tokens > 0) {
                    for(int token=0; token<tokens; token++) {
                        String text = stringTokenizer.nextToken().trim();

                        Element element_p = document.createElement("p");
                        element_p.setTextContent(text);
                        element_p.setAttribute("begin", this.millisecondsToTime(block.startTime));
                        element_p.setAttribute("end", this.millisecondsToTime(block.endTime));
                        element_div.appendChild(element_p);
                    }
                }
                else {
                    // Reached when the text is empty or only newlines, so the block still gets
                    // exactly one p, with empty text.
                    Element element_p = document.createElement("p");
                    element_p.setTextContent(block.text.trim());
                    element_p.setAttribute("begin", this.millisecondsToTime(block.startTime));
                    element_p.setAttribute("end", this.millisecondsToTime(block.endTime));
                    element_div.appendChild(element_p);
                }
            }

            return XmlBuilder.writeDocument(document, pathTTMLSubtitles, null, null);
        }
        catch (Exception exception) {
            Log.write("ERROR: Cannot save subtitle file (" + exception + ")");
            return false;
        }

    }

    /**
     * Formats as HH:MM:SS, dropping the millisecond part and taking hours modulo one day: 3723500
     * gives 01:02:03. The unset value -1 formats as 00:00:00.
     */
    private String millisecondsToTime(long milliseconds) {
        long hours = milliseconds % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
        long minutes = milliseconds % (1000 * 60 * 60) / (1000 * 60);
        long seconds = milliseconds % (1000 * 60) / 1000;

        String time = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        return time;
    }



    public static class TTMLBlock {

        /**
         * -1 marks a begin or end attribute that was absent from the p element.
         */
        public long startTime = -1L;
        public long endTime = -1L;

        public String text = "";

        /**
         * Returns false, with the exception logged, when parsing fails; a time set before the
         * failure keeps its new value.
         */
        public boolean loadFromNode(Node pNode) {
            try {
                Node attributeBegin = pNode.getAttributes().getNamedItem("begin");
                if (attributeBegin != null) {
                    this.startTime = SecondParser.millisecondsFromTime(attributeBegin.getNodeValue());
                }
                Node attributeEnd = pNode.getAttributes().getNamedItem("end");
                if (attributeEnd != null) {
                    this.endTime = SecondParser.millisecondsFromTime(attributeEnd.getNodeValue());
                }

                this.text = "";
                // Text is taken two levels down: the value of each grandchild of the p, such as
                // the text inside a span, each trimmed and preceded by a newline. Text lying
                // directly inside p is not a grandchild and is not collected, and an element at
                // the second level has a null value, so trim throws and the block fails.
                NodeList lineElementNodes = pNode.getChildNodes();
                for (int lineElementNodeIndex = 0; lineElementNodeIndex < lineElementNodes.getLength(); lineElementNodeIndex++) {
                    Node lineElementNode = lineElementNodes.item(lineElementNodeIndex);

                    NodeList characterElementNodes = lineElementNode.getChildNodes();
                    for (int characterElementNodeIndex = 0; characterElementNodeIndex < characterElementNodes.getLength(); characterElementNodeIndex++) {
                        Node characterElementNode = characterElementNodes.item(characterElementNodeIndex);

                        this.text += "\n" + characterElementNode.getNodeValue().trim();
                    }
                }

                return true;
            }
            catch (Exception exception) {
                Log.write("ERROR: Error parsing TTML block (" + exception + ")");
            }
            return false;
        }

    }

}
