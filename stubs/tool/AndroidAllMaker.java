/*
 * Stand-in for the maker's Android build: copies Robolectric's android-all jar and adds the members that the maker's
 * framework has on Android's own classes and the project's code calls. Only the classes named below are rewritten,
 * the rest is copied as it is. Each added method hands on to a state class of the same simple name plus "State" in
 * stubs/java/com/almero/stubs/framework (static members to a static method of the same name, instance members with
 * the object first); a hooked method reports its object to that class when it returns ("created" for constructors).
 * The build runs it: java -cp asm.jar AndroidAllMaker.java <android-all jar> <derived jar>
 */
import static org.objectweb.asm.Opcodes.*;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

public class AndroidAllMaker {
    static final String STATE = "com/almero/stubs/framework/";
    static final String EVENT = "Landroid/view/MotionEvent;";
    static final String REAR_CALLBACK = "android/view/Window$RearCallback";

    // Per class: "method name desc", "static name desc", "field name desc" or "hook name desc".
    static final String[][] ADDED = {
        {"android/net/wifi/WifiManager",
            "method setDisconnectionPriority (I)Z", "method getDisconnectionPriority ()I",
            "method setManualConnection (Z)Z", "method setCheckManualConnection (Z)V",
            "method setReCheckManualConnection (Z)V", "method setCheckManualQuery (Z)V",
            "method getCheckManualConnection ()Z", "method getCheckManualQuery ()Z",
            "method setProfileManualConnection (IZ)V", "method sizeofScanResults ()I",
            "method getOEMScanResults (I)Landroid/net/wifi/ScanResult;"},
        {"android/net/wifi/ScanResult",
            "field codeType Ljava/lang/String;", "field ssidHex Ljava/lang/String;",
            "field vendorSpecificOUI Ljava/lang/String;", "field vendorSpecificContents Ljava/lang/String;",
            "field bssLoadElement Ljava/lang/String;"},
        {"android/net/wifi/WifiConfiguration", "field enabledManualConnection Z"},
        {"android/media/MediaPlayer", "static isRunningExceptAOT ()Z",
            "hook <init> ()V", "hook <init> (Landroid/content/Context;)V"},
        {"android/hardware/Camera", "static isRunning ()I", "hook <init> ()V"},
        {"android/view/Window", "method setRearCallback (L" + REAR_CALLBACK + ";)V"},
        {"android/bluetooth/BluetoothAdapter", "method setNameReal (Ljava/lang/String;)Z"},
    };

    static final String[] REAR_CALLBACK_METHODS = {
        "onTouchUp (" + EVENT + ")Z", "onTouchDown (" + EVENT + ")Z", "onScratchEvent (" + EVENT + EVENT + ")Z",
        "onRearTouchEvent (" + EVENT + ")Z", "onLongPress (" + EVENT + ")V",
        "onFlingUp (" + EVENT + EVENT + "F)Z", "onFlingRight (" + EVENT + EVENT + "F)Z",
        "onFlingLeft (" + EVENT + EVENT + "F)Z", "onFlingDown (" + EVENT + EVENT + "F)Z",
        "onDoubleTap (" + EVENT + ")Z", "onLongPressWithGyroscope (" + EVENT + ")V",
    };

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[1]);
        Files.createDirectories(out.getParent());
        Files.copy(Paths.get(args[0]), out, StandardCopyOption.REPLACE_EXISTING);
        try (FileSystem jar = FileSystems.newFileSystem(out, (ClassLoader) null)) {
            for (String[] added : ADDED) {
                Path file = jar.getPath(added[0] + ".class");
                Files.write(file, rewrite(Files.readAllBytes(file), added));
            }
            Files.write(jar.getPath(REAR_CALLBACK + ".class"), rearCallback());
        }
        System.out.println("AndroidAllMaker: wrote " + out);
    }

    static byte[] rewrite(byte[] original, String[] added) {
        String owner = added[0];
        String state = STATE + owner.substring(owner.lastIndexOf('/') + 1) + "State";
        ClassReader reader = new ClassReader(original);
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
                for (int i = 1; i < added.length; i++) {
                    if (added[i].equals("hook " + name + " " + desc)) {
                        String hook = name.equals("<init>") ? "created" : name;
                        return new MethodVisitor(ASM9, mv) {
                            @Override
                            public void visitInsn(int opcode) {
                                // Only plain void RETURN instructions get the report, so a hooked
                                // constructor that ends by throwing never reaches the State class.
                                if (opcode == RETURN) {
                                    super.visitVarInsn(ALOAD, 0);
                                    super.visitMethodInsn(INVOKESTATIC, state, hook, "(L" + owner + ";)V", false);
                                }
                                super.visitInsn(opcode);
                            }
                        };
                    }
                }
                return mv;
            }

            @Override
            public void visitEnd() {
                if (owner.equals("android/view/Window")) {
                    visitInnerClass(REAR_CALLBACK, owner, "RearCallback", ACC_PUBLIC | ACC_STATIC | ACC_ABSTRACT | ACC_INTERFACE);
                }
                for (int i = 1; i < added.length; i++) {
                    String[] member = added[i].split(" ");
                    if (member[0].equals("field")) {
                        visitField(ACC_PUBLIC, member[1], member[2], null, null).visitEnd();
                    } else if (!member[0].equals("hook")) {
                        delegate(cv, member[0].equals("static"), owner, member[1], member[2], state);
                    }
                }
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }

    /**
     * Each added method does no work of its own: it loads this (for instance members) and its
     * arguments into consecutive local slots, calls the State class's static method and returns
     * that method's result, so all its behaviour lives in the State class.
     */
    static void delegate(ClassVisitor cv, boolean isStatic, String owner, String name, String desc, String state) {
        MethodVisitor mv = cv.visitMethod(ACC_PUBLIC | (isStatic ? ACC_STATIC : 0), name, desc, null, null);
        mv.visitCode();
        String stateDesc = desc;
        int slot = 0;
        if (!isStatic) {
            mv.visitVarInsn(ALOAD, slot++);
            stateDesc = "(L" + owner + ";" + desc.substring(1);
        }
        for (Type arg : Type.getArgumentTypes(desc)) {
            mv.visitVarInsn(arg.getOpcode(ILOAD), slot);
            slot += arg.getSize();
        }
        mv.visitMethodInsn(INVOKESTATIC, state, name, stateDesc, false);
        mv.visitInsn(Type.getReturnType(desc).getOpcode(IRETURN));
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    static byte[] rearCallback() {
        ClassWriter cw = new ClassWriter(0);
        cw.visit(V17, ACC_PUBLIC | ACC_ABSTRACT | ACC_INTERFACE, REAR_CALLBACK, null, "java/lang/Object", null);
        cw.visitInnerClass(REAR_CALLBACK, "android/view/Window", "RearCallback", ACC_PUBLIC | ACC_STATIC | ACC_ABSTRACT | ACC_INTERFACE);
        for (String method : REAR_CALLBACK_METHODS) {
            String[] m = method.split(" ");
            cw.visitMethod(ACC_PUBLIC | ACC_ABSTRACT, m[0], m[1], null, null).visitEnd();
        }
        cw.visitEnd();
        return cw.toByteArray();
    }
}
