/*
 * Holds one facade mapping from an AccessBean XML file: the interface and class names, plus their
 * Class objects when they can be loaded at construction. Both names must be non-empty, or
 * construction throws EnvironmentException; a class that cannot be loaded leaves its Class field
 * null, so a caller can retry the lookup by name.
 */
package ca.gc.cra.db.util.accessbean;

import ca.gc.cra.db.util.exception.EnvironmentException;

public class FacadeInfo {

    private String interfaceName;
    private String className;
    private Class facadeClass;
    private Class facadeInterface;

    public FacadeInfo(String facadeInterfaceName, String facadeClassName) {

        interfaceName = facadeInterfaceName;
        className = facadeClassName;

        //  verify that the class name is not null or 0 length
        if (facadeClassName == null || facadeClassName.length() == 0) {
            throw new EnvironmentException("Facade class name not defined");
        }

        //  verify that the interface name is not null or 0 length
        if (facadeInterfaceName == null || facadeInterfaceName.length() == 0) {
            throw new EnvironmentException("Facade interface name not defined");
        }

        // Any load failure, linkage errors included, is ignored here, and the matching getter then
        // returns null.
        try {
            facadeClass = Class.forName(facadeClassName);
        } catch (Throwable ex) {}

        try {
            facadeInterface = Class.forName(facadeInterfaceName);
        } catch (Throwable ex) {}
    }

    public Class getFacadeInterface() {
        return facadeInterface;
    }

    public Class getFacadeClass() {
        return facadeClass;
    }

    public String getFacadeInterfaceName() {
        return interfaceName;
    }

    public String getFacadeClassName() {
        return className;
    }
}
