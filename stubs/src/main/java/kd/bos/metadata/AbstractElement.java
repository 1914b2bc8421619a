package kd.bos.metadata;

import java.util.Map;

/**
 * Host platform stand-in: an element of a form's or entity's metadata, read from and written to
 * its designer map item.
 */
public class AbstractElement {

    private final Map<String, Object> item;

    public AbstractElement(Map<String, Object> item) {
        this.item = item;
    }

    public String getId() {
        return (String) item.get("Id");
    }

    public String getKey() {
        return (String) item.get("Key");
    }

    public void setKey(String key) {
        item.put("Key", key);
    }

    public void setInherit(boolean inherit) {
        item.put("Inherit", inherit);
    }

    protected Object get(String name) {
        return item.get(name);
    }

    protected void put(String name, Object value) {
        item.put(name, value);
    }

    public Map<String, Object> getItem() {
        return item;
    }
}
