/*
 * Extracts the properties of one named domain from an environment XML file into a flat map. The
 * first domain element whose name attribute matches is selected, then processDomain walks its
 * nested context elements depth-first, building slash-separated keys from the context names. Each
 * property element contributes its value attribute under its path plus its own name.
 */
package ca.gc.cra.db.util.config;

import ca.gc.cra.db.util.exception.EnvironmentException;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ParseEnvXml {

    private File xmlFile;
    private String domainName;
    private HashMap<Object, String> environmentProperties;

    public ParseEnvXml(String fileName, String domainName) {
        environmentProperties = new HashMap<Object, String>();
        xmlFile = new File(fileName);
        this.domainName = domainName;
    }

    public HashMap<Object, String> parse() {

        SAXBuilder builder = new SAXBuilder();
        Document document = null;
        Element domain = null;

        try {
            document = builder.build(xmlFile);
        } catch (Exception e) {
            e.printStackTrace();
            throw new EnvironmentException("Cannot parse the file " + xmlFile + " for domain: " + domainName + " : " + e.getMessage());
        }

        Element root = document.getRootElement();
        List<Object> domainList = root.getChildren("domain");
        Iterator<Object> itr = domainList.iterator();
        boolean found = false;
        // The loop stops at the first match, so later domains with the same name are ignored; with
        // no match, parse throws EnvironmentException.
        while ((itr.hasNext()) && (!found)) {
            domain = (Element) itr.next();
            if (domain.getAttributeValue("name").equals(domainName)) {
                found = true;
            }
        }
        if (found) {
            processDomain(domain, "");
            return (environmentProperties);
        } else {
            throw new EnvironmentException("Cannot parse the file " + xmlFile + " for domain: " + domainName);
        }
    }


	/**
	 * Parse a domain element.
	 * @param element JDOM element of the domain
	 * @param path Current path
	 */
    @SuppressWarnings("unchecked")
    private void processDomain(Element element, String path) {

        Iterator<Object> itr;
        String newPath;

        List<Object> contextList = element.getChildren("context");
        itr = contextList.iterator();
        while (itr.hasNext()) {
            Element childContext = (Element) itr.next();
            // Top-level contexts start the path with no leading slash, e.g. context a holding
            // context b gives path a/b.
            if (path.length() == 0) {
                newPath = childContext.getAttributeValue("name");
            } else {
                newPath = path + "/" + childContext.getAttributeValue("name");
            }
            processDomain(childContext, newPath);
        }

        List<Object> propertyList = element.getChildren("property");
        itr = propertyList.iterator();
        while (itr.hasNext()) {
            Element propertyContext = (Element) itr.next();
            // Keys always join path and name with a slash, so property c under path a/b becomes
            // a/b/c, while a property directly under the domain becomes /c. A duplicate key keeps
            // the last value, and a missing value attribute stores null.
            environmentProperties.put(path + "/" + propertyContext.getAttributeValue("name"), propertyContext.getAttributeValue("value"));
        }
    }
}
