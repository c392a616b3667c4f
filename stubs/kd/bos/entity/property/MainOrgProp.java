// Stand-in of the host platform: the main organisation field of a business object, with its org function.
package kd.bos.entity.property;

public class MainOrgProp extends FieldProp {
    private final String orgFunc;

    public MainOrgProp(String name, String orgFunc) {
        super(name);
        this.orgFunc = orgFunc;
    }

    public String getOrgFunc() {
        return orgFunc;
    }
}
