/*
 * Pairs a generator state with a message string in two public, mutable fields.
 */
package anne;

import brs.Generator;

public class GeneratorStateWithMsg {
    public Generator.GeneratorState gs = null;
    public String msg = null;
    public GeneratorStateWithMsg(Generator.GeneratorState in_gs, String in_msg) {
        gs = in_gs;
        msg = in_msg;
    }
}
