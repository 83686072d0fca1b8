// Stand-in for the GPU behind libGDX's Android backend (AndroidGL20): an OpenGL ES 2.0 that draws
// nothing. It hands out object ids, keeps shader sources, "compiles" and "links" them (a program's
// active attributes and uniforms are the ones its shaders declare), and answers the status and
// parameter queries libGDX makes, so SpriteBatch, ShapeRenderer, Texture, BitmapFont and Stage run
// for real on the JVM. Every drawing, state and upload call is accepted and has no effect.
package gl;

import com.badlogic.gdx.graphics.GL20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every created object takes the next number from one counter and is tagged with its kind, so the
 * glIs* queries check that tag. Shaders keep their source and type beside it, and programs keep
 * their attached shaders. Linking reads those sources to fill the attribute and uniform lists,
 * which then answer the status, active-variable and location queries.
 */
public class HeadlessGL20 implements GL20 {
    private static final Pattern DECLARATION =
            Pattern.compile("\\b(attribute|uniform)\\s+(?:(?:lowp|mediump|highp)\\s+)?(\\w+)\\s+(\\w+)");

    /** A linked program: its shaders and the attributes and uniforms they declare ({name, glsl type}). */
    private static final class Program {
        final List<Integer> shaders = new ArrayList<>();
        final List<String[]> attributes = new ArrayList<>(), uniforms = new ArrayList<>();
        boolean linked;
    }

    private int nextId = 1;
    private final Map<Integer, String> objects = new HashMap<>();
    private final Map<Integer, String> sources = new HashMap<>();
    private final Map<Integer, Integer> shaderTypes = new HashMap<>();
    private final Map<Integer, Program> programs = new HashMap<>();
    private final Set<Integer> enabled = new HashSet<>();
    private int framebuffer;

    private int create(String kind) {
        objects.put(nextId, kind);
        return nextId++;
    }

    private void create(String kind, int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) ids.put(ids.position() + i, create(kind));
    }

    private void delete(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) objects.remove(ids.get(ids.position() + i));
    }

    private boolean is(String kind, int id) {
        return kind.equals(objects.get(id));
    }

    private static int glType(String glsl) {
        switch (glsl) {
            case "int": return GL_INT;
            case "bool": return GL_BOOL;
            case "vec2": return GL_FLOAT_VEC2;
            case "vec3": return GL_FLOAT_VEC3;
            case "vec4": return GL_FLOAT_VEC4;
            case "mat2": return GL_FLOAT_MAT2;
            case "mat3": return GL_FLOAT_MAT3;
            case "mat4": return GL_FLOAT_MAT4;
            case "sampler2D": return GL_SAMPLER_2D;
            case "samplerCube": return GL_SAMPLER_CUBE;
            default: return GL_FLOAT;
        }
    }

    /**
     * Size is always 1 here, where OpenGL ES gives the element count of an array variable.
     */
    private String active(List<String[]> declared, int index, IntBuffer size, IntBuffer type) {
        String[] d = declared.get(index);
        size.put(size.position(), 1);
        type.put(type.position(), glType(d[1]));
        return d[0];
    }

    /**
     * A location is the declaration index, so glBindAttribLocation (a no-op here) changes nothing,
     * unlike OpenGL ES; an indexed name such as "u[0]" gives -1 here, where OpenGL ES accepts it.
     */
    private static int location(Program p, List<String[]> declared, String name) {
        if (p == null || !p.linked) return -1;
        for (int i = 0; i < declared.size(); i++) if (declared.get(i)[0].equals(name)) return i;
        return -1;
    }

    @Override public int glGenTexture() { return create("texture"); }
    @Override public int glGenBuffer() { return create("buffer"); }
    @Override public int glGenFramebuffer() { return create("framebuffer"); }
    @Override public int glGenRenderbuffer() { return create("renderbuffer"); }
    @Override public void glGenTextures(int n, IntBuffer ids) { create("texture", n, ids); }
    @Override public void glGenBuffers(int n, IntBuffer ids) { create("buffer", n, ids); }
    @Override public void glGenFramebuffers(int n, IntBuffer ids) { create("framebuffer", n, ids); }
    @Override public void glGenRenderbuffers(int n, IntBuffer ids) { create("renderbuffer", n, ids); }
    @Override public void glDeleteTexture(int id) { objects.remove(id); }
    @Override public void glDeleteBuffer(int id) { objects.remove(id); }
    @Override public void glDeleteFramebuffer(int id) { objects.remove(id); }
    @Override public void glDeleteRenderbuffer(int id) { objects.remove(id); }
    @Override public void glDeleteTextures(int n, IntBuffer ids) { delete(n, ids); }
    @Override public void glDeleteBuffers(int n, IntBuffer ids) { delete(n, ids); }
    @Override public void glDeleteFramebuffers(int n, IntBuffer ids) { delete(n, ids); }
    @Override public void glDeleteRenderbuffers(int n, IntBuffer ids) { delete(n, ids); }
    @Override public boolean glIsTexture(int id) { return is("texture", id); }
    @Override public boolean glIsBuffer(int id) { return is("buffer", id); }
    @Override public boolean glIsFramebuffer(int id) { return is("framebuffer", id); }
    @Override public boolean glIsRenderbuffer(int id) { return is("renderbuffer", id); }
    @Override public boolean glIsShader(int id) { return is("shader", id); }
    @Override public boolean glIsProgram(int id) { return is("program", id); }

    @Override public void glBindFramebuffer(int target, int id) { framebuffer = id; }
    /**
     * Always complete whatever is attached, unlike OpenGL ES, which checks the attachments.
     */
    @Override public int glCheckFramebufferStatus(int target) { return GL_FRAMEBUFFER_COMPLETE; }
    /**
     * No call ever records an error here.
     */
    @Override public int glGetError() { return GL_NO_ERROR; }
    @Override public void glEnable(int cap) { enabled.add(cap); }
    @Override public void glDisable(int cap) { enabled.remove(cap); }
    /**
     * Nothing is enabled until glEnable, unlike OpenGL ES, where GL_DITHER starts enabled.
     */
    @Override public boolean glIsEnabled(int cap) { return enabled.contains(cap); }

    @Override
    public String glGetString(int name) {
        switch (name) {
            case GL_VERSION: return "OpenGL ES 2.0";
            case GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
            case GL_VENDOR: case GL_RENDERER: return "HeadlessGL20";
            default: return "";
        }
    }

    @Override
    public void glGetIntegerv(int name, IntBuffer params) {
        // Only these two names write to params; other queries leave the buffer untouched, and 4096
        // is fixed rather than a device limit.
        if (name == GL_MAX_TEXTURE_SIZE) params.put(params.position(), 4096);
        else if (name == GL_FRAMEBUFFER_BINDING) params.put(params.position(), framebuffer);
    }

    @Override
    public int glCreateShader(int type) {
        int id = create("shader");
        shaderTypes.put(id, type);
        return id;
    }

    @Override public void glShaderSource(int shader, String source) { sources.put(shader, source); }
    @Override public void glCompileShader(int shader) {}
    @Override public String glGetShaderInfoLog(int shader) { return ""; }

    @Override
    public void glGetShaderiv(int shader, int name, IntBuffer params) {
        String source = sources.get(shader);
        int value = 0;
        // Any non-blank source counts as compiled; no GLSL error is ever reported, unlike OpenGL
        // ES.
        if (name == GL_COMPILE_STATUS) value = source != null && !source.isBlank() ? GL_TRUE : GL_FALSE;
        else if (name == GL_SHADER_TYPE) value = shaderTypes.getOrDefault(shader, 0);
        params.put(params.position(), value);
    }

    @Override
    public void glDeleteShader(int shader) {
        objects.remove(shader);
        // The source goes at once, unlike OpenGL ES, which keeps an attached shader until it is
        // detached, so relinking a program after this fails here.
        sources.remove(shader);
        shaderTypes.remove(shader);
    }

    @Override
    public int glCreateProgram() {
        int id = create("program");
        programs.put(id, new Program());
        return id;
    }

    /**
     * An unknown program id throws NullPointerException here instead of setting GL_INVALID_VALUE
     * as OpenGL ES does.
     */
    @Override public void glAttachShader(int program, int shader) { programs.get(program).shaders.add(shader); }
    @Override public void glDetachShader(int program, int shader) { programs.get(program).shaders.remove((Integer) shader); }
    @Override public String glGetProgramInfoLog(int program) { return ""; }

    @Override
    public void glDeleteProgram(int program) {
        objects.remove(program);
        programs.remove(program);
    }

    @Override
    public void glLinkProgram(int program) {
        Program p = programs.get(program);
        p.attributes.clear();
        p.uniforms.clear();
        p.linked = !p.shaders.isEmpty();
        Set<String> seen = new HashSet<>();
        for (int shader : p.shaders) {
            String source = sources.get(shader);
            if (source == null || source.isBlank()) {
                p.linked = false;
                continue;
            }
            Matcher m = DECLARATION.matcher(source);
            while (m.find()) {
                // Every declared name counts as active, and a name declared in both shaders is
                // kept once; OpenGL ES may drop variables the shaders never use.
                if (seen.add(m.group(3))) {
                    (m.group(1).equals("attribute") ? p.attributes : p.uniforms).add(new String[] {m.group(3), m.group(2)});
                }
            }
        }
    }

    @Override
    public void glGetProgramiv(int program, int name, IntBuffer params) {
        Program p = programs.get(program);
        int value = 0;
        if (name == GL_LINK_STATUS || name == GL_VALIDATE_STATUS) value = p.linked ? GL_TRUE : GL_FALSE;
        else if (name == GL_ACTIVE_ATTRIBUTES) value = p.attributes.size();
        else if (name == GL_ACTIVE_UNIFORMS) value = p.uniforms.size();
        else if (name == GL_ATTACHED_SHADERS) value = p.shaders.size();
        params.put(params.position(), value);
    }

    @Override
    public String glGetActiveAttrib(int program, int index, IntBuffer size, IntBuffer type) {
        return active(programs.get(program).attributes, index, size, type);
    }

    @Override
    public String glGetActiveUniform(int program, int index, IntBuffer size, IntBuffer type) {
        return active(programs.get(program).uniforms, index, size, type);
    }

    @Override
    public int glGetAttribLocation(int program, String name) {
        Program p = programs.get(program);
        return location(p, p == null ? null : p.attributes, name);
    }

    @Override
    public int glGetUniformLocation(int program, String name) {
        Program p = programs.get(program);
        return location(p, p == null ? null : p.uniforms, name);
    }

    // Drawing, state, uploads and uniform values: accepted, nothing to draw on.
    @Override public void glActiveTexture(int a) {}
    @Override public void glBindTexture(int a, int b) {}
    @Override public void glBlendFunc(int a, int b) {}
    @Override public void glClear(int a) {}
    @Override public void glClearColor(float a, float b, float c, float d) {}
    @Override public void glClearDepthf(float a) {}
    @Override public void glClearStencil(int a) {}
    @Override public void glColorMask(boolean a, boolean b, boolean c, boolean d) {}
    @Override public void glCompressedTexImage2D(int a, int b, int c, int d, int e, int f, int g, Buffer h) {}
    @Override public void glCompressedTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {}
    @Override public void glCopyTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h) {}
    @Override public void glCopyTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h) {}
    @Override public void glCullFace(int a) {}
    @Override public void glDepthFunc(int a) {}
    @Override public void glDepthMask(boolean a) {}
    @Override public void glDepthRangef(float a, float b) {}
    @Override public void glDrawArrays(int a, int b, int c) {}
    @Override public void glDrawElements(int a, int b, int c, Buffer d) {}
    @Override public void glFinish() {}
    @Override public void glFlush() {}
    @Override public void glFrontFace(int a) {}
    @Override public void glHint(int a, int b) {}
    @Override public void glLineWidth(float a) {}
    @Override public void glPixelStorei(int a, int b) {}
    @Override public void glPolygonOffset(float a, float b) {}
    @Override public void glReadPixels(int a, int b, int c, int d, int e, int f, Buffer g) {}
    @Override public void glScissor(int a, int b, int c, int d) {}
    @Override public void glStencilFunc(int a, int b, int c) {}
    @Override public void glStencilMask(int a) {}
    @Override public void glStencilOp(int a, int b, int c) {}
    @Override public void glTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {}
    @Override public void glTexParameterf(int a, int b, float c) {}
    @Override public void glTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {}
    @Override public void glViewport(int a, int b, int c, int d) {}
    @Override public void glBindAttribLocation(int a, int b, String c) {}
    @Override public void glBindBuffer(int a, int b) {}
    @Override public void glBindRenderbuffer(int a, int b) {}
    @Override public void glBlendColor(float a, float b, float c, float d) {}
    @Override public void glBlendEquation(int a) {}
    @Override public void glBlendEquationSeparate(int a, int b) {}
    @Override public void glBlendFuncSeparate(int a, int b, int c, int d) {}
    @Override public void glBufferData(int a, int b, Buffer c, int d) {}
    @Override public void glBufferSubData(int a, int b, int c, Buffer d) {}
    @Override public void glDisableVertexAttribArray(int a) {}
    @Override public void glDrawElements(int a, int b, int c, int d) {}
    @Override public void glEnableVertexAttribArray(int a) {}
    @Override public void glFramebufferRenderbuffer(int a, int b, int c, int d) {}
    @Override public void glFramebufferTexture2D(int a, int b, int c, int d, int e) {}
    @Override public void glGenerateMipmap(int a) {}
    @Override public void glGetAttachedShaders(int a, int b, Buffer c, IntBuffer d) {}
    @Override public void glGetBooleanv(int a, Buffer b) {}
    @Override public void glGetBufferParameteriv(int a, int b, IntBuffer c) {}
    @Override public void glGetFloatv(int a, FloatBuffer b) {}
    @Override public void glGetFramebufferAttachmentParameteriv(int a, int b, int c, IntBuffer d) {}
    @Override public void glGetRenderbufferParameteriv(int a, int b, IntBuffer c) {}
    @Override public void glGetShaderPrecisionFormat(int a, int b, IntBuffer c, IntBuffer d) {}
    @Override public void glGetTexParameterfv(int a, int b, FloatBuffer c) {}
    @Override public void glGetTexParameteriv(int a, int b, IntBuffer c) {}
    @Override public void glGetUniformfv(int a, int b, FloatBuffer c) {}
    @Override public void glGetUniformiv(int a, int b, IntBuffer c) {}
    @Override public void glGetVertexAttribfv(int a, int b, FloatBuffer c) {}
    @Override public void glGetVertexAttribiv(int a, int b, IntBuffer c) {}
    @Override public void glGetVertexAttribPointerv(int a, int b, Buffer c) {}
    @Override public void glReleaseShaderCompiler() {}
    @Override public void glRenderbufferStorage(int a, int b, int c, int d) {}
    @Override public void glSampleCoverage(float a, boolean b) {}
    @Override public void glShaderBinary(int a, IntBuffer b, int c, Buffer d, int e) {}
    @Override public void glStencilFuncSeparate(int a, int b, int c, int d) {}
    @Override public void glStencilMaskSeparate(int a, int b) {}
    @Override public void glStencilOpSeparate(int a, int b, int c, int d) {}
    @Override public void glTexParameterfv(int a, int b, FloatBuffer c) {}
    @Override public void glTexParameteri(int a, int b, int c) {}
    @Override public void glTexParameteriv(int a, int b, IntBuffer c) {}
    @Override public void glUniform1f(int a, float b) {}
    @Override public void glUniform1fv(int a, int b, FloatBuffer c) {}
    @Override public void glUniform1fv(int a, int b, float[] c, int d) {}
    @Override public void glUniform1i(int a, int b) {}
    @Override public void glUniform1iv(int a, int b, IntBuffer c) {}
    @Override public void glUniform1iv(int a, int b, int[] c, int d) {}
    @Override public void glUniform2f(int a, float b, float c) {}
    @Override public void glUniform2fv(int a, int b, FloatBuffer c) {}
    @Override public void glUniform2fv(int a, int b, float[] c, int d) {}
    @Override public void glUniform2i(int a, int b, int c) {}
    @Override public void glUniform2iv(int a, int b, IntBuffer c) {}
    @Override public void glUniform2iv(int a, int b, int[] c, int d) {}
    @Override public void glUniform3f(int a, float b, float c, float d) {}
    @Override public void glUniform3fv(int a, int b, FloatBuffer c) {}
    @Override public void glUniform3fv(int a, int b, float[] c, int d) {}
    @Override public void glUniform3i(int a, int b, int c, int d) {}
    @Override public void glUniform3iv(int a, int b, IntBuffer c) {}
    @Override public void glUniform3iv(int a, int b, int[] c, int d) {}
    @Override public void glUniform4f(int a, float b, float c, float d, float e) {}
    @Override public void glUniform4fv(int a, int b, FloatBuffer c) {}
    @Override public void glUniform4fv(int a, int b, float[] c, int d) {}
    @Override public void glUniform4i(int a, int b, int c, int d, int e) {}
    @Override public void glUniform4iv(int a, int b, IntBuffer c) {}
    @Override public void glUniform4iv(int a, int b, int[] c, int d) {}
    @Override public void glUniformMatrix2fv(int a, int b, boolean c, FloatBuffer d) {}
    @Override public void glUniformMatrix2fv(int a, int b, boolean c, float[] d, int e) {}
    @Override public void glUniformMatrix3fv(int a, int b, boolean c, FloatBuffer d) {}
    @Override public void glUniformMatrix3fv(int a, int b, boolean c, float[] d, int e) {}
    @Override public void glUniformMatrix4fv(int a, int b, boolean c, FloatBuffer d) {}
    @Override public void glUniformMatrix4fv(int a, int b, boolean c, float[] d, int e) {}
    @Override public void glUseProgram(int a) {}
    @Override public void glValidateProgram(int a) {}
    @Override public void glVertexAttrib1f(int a, float b) {}
    @Override public void glVertexAttrib1fv(int a, FloatBuffer b) {}
    @Override public void glVertexAttrib2f(int a, float b, float c) {}
    @Override public void glVertexAttrib2fv(int a, FloatBuffer b) {}
    @Override public void glVertexAttrib3f(int a, float b, float c, float d) {}
    @Override public void glVertexAttrib3fv(int a, FloatBuffer b) {}
    @Override public void glVertexAttrib4f(int a, float b, float c, float d, float e) {}
    @Override public void glVertexAttrib4fv(int a, FloatBuffer b) {}
    @Override public void glVertexAttribPointer(int a, int b, int c, boolean d, int e, Buffer f) {}
    @Override public void glVertexAttribPointer(int a, int b, int c, boolean d, int e, int f) {}
}
