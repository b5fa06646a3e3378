// Stand-in for Minecraft 1.21.1's Entity (intermediary class_1297), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.Set;
import java.util.UUID;

public abstract class class_1297 implements class_5568, class_2165, class_9221, class_9015 {
    public float field_6017;
    public float method_17682() { return 0; }
    public class_243 method_19538() { return null; }
    public double method_23317() { return 0; }
    public double method_23318() { return 0; }
    public double method_23321() { return 0; }
    public class_2338 method_24515() { return null; }
    public void method_31472() {}
    public class_243 method_33571() { return null; }
    public float method_36454() { return 0; }
    public float method_36455() { return 0; }
    public void method_36456(float a0) {}
    public void method_36457(float a0) {}
    public void method_43496(class_2561 a0) {}
    public void method_5636(float a0) {}
    public void method_5665(class_2561 a0) {}
    public UUID method_5667() { return null; }
    public class_2168 method_5671() { return null; }
    public void method_5684(boolean a0) {}
    public Set<String> method_5752() { return null; }
    public boolean method_5780(String a0) { return false; }
    public void method_5803(boolean a0) {}
    public boolean method_5805() { return false; }
    public void method_5814(double a0, double a1, double a2) {}
    public class_238 method_5829() { return null; }
    public class_2945 method_5841() { return null; }
    public void method_5847(float a0) {}
    public void method_5880(boolean a0) {}
}
