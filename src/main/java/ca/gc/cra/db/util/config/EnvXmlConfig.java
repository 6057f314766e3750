/*
 * Serves string, boolean and int settings from an environment XML file whose path comes from a
 * system property, loaded lazily into one shared instance. Every lookup goes through getMappings,
 * which re-parses the file when a time-to-live is configured and has expired; the time-to-live is
 * itself read from the freshly parsed mappings, so disabling it in the file stops further reloads.
 */
package ca.gc.cra.db.util.config;

import ca.gc.cra.db.util.exception.EnvironmentException;
import ca.gc.cra.db.util.misc.TimeToLive;

import java.util.Map;

public class EnvXmlConfig {

    public static String XML_PROPERTY = "db.environment.config.xml";
    private static EnvXmlConfig envXmlConfig = null;

    private Map<Object, String> mappings;
    private String xmlFileName;
    private TimeToLive timeToLive;

    private EnvXmlConfig(String xmlFileName) {
        this.xmlFileName = xmlFileName;
        refreshMappings();
    }

    private static EnvXmlConfig getEnvXmlConfig() {

        // Only the first successful call reads the system property; once the instance exists,
        // later changes to it are ignored.
        if (envXmlConfig == null) {

            String xmlFileName = System.getProperty(XML_PROPERTY);

            if (xmlFileName == null) {
                throw new EnvironmentException("The system property " + XML_PROPERTY + " is not defined at startup");
            }

            envXmlConfig = new EnvXmlConfig(xmlFileName);
        }
        return envXmlConfig;
    }

    public static boolean getInitParameterBoolean(String property) {
        // Boolean.valueOf gives true only for the text true in any case, so a nil (empty) value
        // gives false.
        return Boolean.valueOf(getInitParameterString(property)).booleanValue();

    }

    public static String getInitParameterString(String property) {

        try {

            String value = getEnvXmlConfig().getMappings().get(property);

            // The literal value nil maps to an empty string; a missing key yields null, whose
            // equals call throws and is reported by the generic catch as parameter not found.
            if (!value.equals("nil")) {
                return value;
            } else {
                return new String();
            }

        } catch (EnvironmentException environmentException) {

            throw environmentException;

        } catch (Exception ex) {
            throw new EnvironmentException("Parameter name " + property + " not found in " + getEnvXmlConfig().getXMLFileName());
        }
    }

    public static int getInitParameterInt(String property) throws NumberFormatException {

        // An empty (nil) or non-numeric value throws NumberFormatException.
        return Integer.parseInt(getInitParameterString(property));
    }

    public String getXMLFileName() {
        return xmlFileName;
    }

    private Map<Object, String> getMappings() {

        if ((timeToLive != null) && timeToLive.hasTimeToLiveExpired()) {
            refreshMappings();
        }

        return mappings;
    }

    private void refreshMappings() {

        // Only the domain element whose name attribute equals this fixed value is read.
        String domainName = "mydomain";

        System.out.println("Parsing environment file: " + xmlFileName);

        try {
            buildConnectionInfoMap(xmlFileName, domainName);
            calculateTimeToLive();
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new EnvironmentException("Cannot parse the file " + xmlFileName + ": " + exception.getMessage());
        }
    }

    private void calculateTimeToLive() {

        // If the enable key is absent, the resulting exception is wrapped by refreshMappings as a
        // parse failure; the interval string is passed unchanged to TimeToLive.
        if (mappings.get("ca/gc/cra/db/framework/timetolive-enable").equals("true")) {

            String interval = mappings.get("ca/gc/cra/db/framework/timetolive-interval");
            timeToLive = new TimeToLive(interval);

        } else {
            timeToLive = null;
        }
    }

    private void buildConnectionInfoMap(String fileName, String domain) {
        try {
            ParseEnvXml parser = new ParseEnvXml(fileName, domain);
            mappings = parser.parse();
        } catch (Exception e) {
            e.printStackTrace();
            throw new EnvironmentException("Cannot parse the file " + xmlFileName + " for domain: " + domain + " : " + e.getMessage());
        }
    }
}
