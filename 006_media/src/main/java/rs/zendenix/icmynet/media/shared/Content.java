/*
 * Describes a displayed media value: its label, type code, units, and a bit mask of the operations
 * that apply to it. Per-operation headers are optional; without them, labels such as "Min label"
 * are built.
 */
package rs.zendenix.icmynet.media.shared;

import rs.zendenix.icmynet.model.media.MediaFlowType;

public class Content {

    private Short type;

    private String label;

    /**
     * Bit mask tested by hasOperation. With code 5, an operation whose code is 4 matches, since 5
     * & 4 = 4.
     */
    private Integer code;

    private String[] header;

    private String units;

    public Content(String label, MediaFlowType type, Integer code) {
        this(label, type, code, "");
    }

    public Content(String label, MediaFlowType type, Integer code, String units) {
        this.label = label;
        this.type = type.type();
        this.code = code;
        this.units = units;
    }

    public void setUnits(String suffix) {
        this.units = suffix;
    }

    public void setHeader(OperationType op, String label) {
        if (header == null) {
            // Four slots indexed by OperationType ordinal. Once any header is set, getLabel
            // returns only these slots, so unset ones come back null.
            header = new String[4];
        }
        header[op.ordinal()] = label;
    }

    public Short getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public Integer getCode() {
        return code;
    }

    public boolean hasOperation(OperationType op) {
        return (code.intValue() & op.code()) > 0;
    }

    public String getLabel(OperationType op) {
        if (header == null) {
            // Ordinals 0 to 3 give Min, Avg, Max and Total plus the lowercased label, e.g. "Avg
            // bytes" for label "Bytes"; any other ordinal gives an empty string.
            switch (op.ordinal()) {
                case 0:
                    return "Min " + label.toLowerCase();
                case 1:
                    return "Avg " + label.toLowerCase();
                case 2:
                    return "Max " + label.toLowerCase();
                case 3:
                    return "Total " + label.toLowerCase();
                default:
                    return "";
            }
        } else {
            return header[op.ordinal()];
        }
    }

    public String getUnits() {
        return units;
    }

}
