/*
 * Holds an in-memory element tree and writes it through an XmlPull XmlSerializer; nodes are linked
 * with addChild, then the root's convertToXML writes the whole tree depth first.
 */
package co.normelia.android.xmlHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class XmlNode {


    public String tagName;
    public String text;
    public ArrayList<XmlNode> children;


    public void addChild(XmlNode node){
        // The list is created on the first child, so a null list marks a leaf.
        if(children == null){
            children = new ArrayList<>();
        }
        children.add(node);
    }



    /**
     * Writes this node and its children to the serializer; a leaf node writes its text.
     */
    public XmlSerializer convertToXML(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {

        serializer.startTag("", tagName);

        // A node with children writes no text even if text is set; e.g. node a with child b
        // holding "x" writes <a><b>x</b></a>.
        if(children == null){
            serializer.text(text);
        }else{
            for (XmlNode node: children) {
                serializer = node.convertToXML(serializer);
            }
        }
        serializer.endTag("",tagName);

        return serializer;
    }
}
