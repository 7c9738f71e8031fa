// Stand-in for the engine's XML parser element: an element name and its text.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.Writer;

public class XMLElement {
    private final String name;
    private final String text;

    public XMLElement(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String getTextContent() {
        return text;
    }

    public void print(Writer out) throws IOException {
        out.write("<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">");
    }
}
