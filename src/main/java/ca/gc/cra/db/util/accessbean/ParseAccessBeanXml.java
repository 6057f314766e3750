/*
 * Reads an AccessBean XML file with JDOM and turns each top-level facade element into a FacadeInfo
 * keyed by the text of its jndi-name child. Each instance fills and returns its own single map.
 */
package ca.gc.cra.db.util.accessbean;

import ca.gc.cra.db.util.exception.EnvironmentException;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ParseAccessBeanXml {

    private File xmlFile;
    private HashMap facadeMap;

    public ParseAccessBeanXml(String fileName) {
        facadeMap = new HashMap();
        xmlFile = new File(fileName);
    }

    public HashMap parse() {

        SAXBuilder builder = new SAXBuilder();
        Document document = null;
        Element root = null;

        // Any read or syntax error is printed and rethrown as EnvironmentException, so callers see
        // one exception type.
        try {
            document = builder.build(xmlFile);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EnvironmentException("Cannot parse the file " + xmlFile + " : " + e.getMessage());
        }

        root = document.getRootElement();
        List facadeList = root.getChildren("facade");
        Iterator itr = facadeList.iterator();
        while (itr.hasNext()) {
            processFacade((Element) itr.next());
        }
        return facadeMap;
    }

    /**
	 * Parse a facade element.
	 * @param element JDOM element of the facade
	 */
    private void processFacade(Element element) {

        FacadeInfo aFacadeInfo;

        Element info = element.getChild("facade-info");
        Element interfaceNameNode = info.getChild("interface");
        Element classNameNode = info.getChild("class");

        // FacadeInfo rejects an empty interface or class text with EnvironmentException, which
        // aborts the whole parse.
        aFacadeInfo = new FacadeInfo(interfaceNameNode.getText(), classNameNode.getText());

        // A later facade with the same jndi-name text replaces the earlier one in the map.
        facadeMap.put(element.getChild("jndi-name").getText(), aFacadeInfo);
    }
}
