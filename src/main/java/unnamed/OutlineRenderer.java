package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class OutlineRenderer {
    /**
     * The vertex arrays are static, so every instance shares them. Each instance copies them into
     * its own buffer only when updateVertices runs.
     */
    public static final float[] outerVertices = new float[]{
            0f, 0f, 0f,
            0f, 0f, 0f,
            0f, 0f, 0f,
            0f, 0f, 0f
    };
    public static final float[] innerVertices = new float[]{
            0f, 0f, 0f,
            0f, 0f, 0f,
            0f, 0f, 0f,
            0f, 0f, 0f
    };

    public final FloatBuffer outerBuffer;
    public final FloatBuffer innerBuffer;
    /**
     * This is 12 / 3 = 4 corners, one per three floats.
     */
    public static final int vertexCount = outerVertices.length / 3;
    // Положение пикселя на экране, который будет вычисляться исходя из полученной матрицы
    // преобразования для каждой вершины (shared with GridOverlay)
    static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "}";
    // Каждый пиксель заливается сплошным цветом из vColor
    static final String FRAGMENT_SHADER =
            "precision mediump float;" +
                    "uniform vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";

    public int mProgram = -1;

    public int vertexShader = -1;
    public int fragmentShader = -1;

    public final float color[] = new float[]{1f, 0.5f, 0, 1f};
    public final float shadowColor[] = new float[]{0, 0, 0, 1f};

    public final int mPositionHandle;
    public final int mColorHandle;
    public final int mvpUniform;

    public OutlineRenderer() {
        // Four bytes per float, in native order, as GL expects for client-side arrays.
        outerBuffer = GlUtil.createFloatBuffer(outerVertices);
        innerBuffer = GlUtil.createFloatBuffer(innerVertices);

        // Both shaders must be compiled before they are attached and linked below.
        vertexShader = GlUtil.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        fragmentShader = GlUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);

        // Создаем пустой объект OpenGL ES Program
        mProgram = GLES20.glCreateProgram();

        // Добавляем вершинный шейдер для программы
        GLES20.glAttachShader(mProgram, vertexShader);

        // Добавляем фрагментный шейдер для программы
        GLES20.glAttachShader(mProgram, fragmentShader);

        // Создает исполняемые файлы OpenGL ES
        // программы
        GLES20.glLinkProgram(mProgram);

        // Получаем дескриптор позиции вершины
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

        // These locations are looked up once. They stay fixed for the life of the linked program.
        mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");

        mvpUniform = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
    }

    /**
     * Задает вершины квадрата вокруг точки
     *
     * @param x      координата
     * @param y      координата
     * @param radius радиус
     */
    public final void updateVertices(int x, int y, int radius) {
        // Only x and y are written. The z slots (indices 2, 5, 8, 11) keep their initial 0. With
        // x=10, y=20, radius=5 the corners are (5,15), (15,15), (15,25), (5,25), in order around
        // the loop.
        outerVertices[0] = x - radius;
        outerVertices[1] = y - radius;

        outerVertices[3] = x + radius;
        outerVertices[4] = y - radius;

        outerVertices[6] = x + radius;
        outerVertices[7] = y + radius;

        outerVertices[9] = x - radius;
        outerVertices[10] = y + radius;

        // put copies the whole array and moves the position to the end (12). The position(0) that
        // follows is required, or glVertexAttribPointer would read past the data.
        outerBuffer.put(outerVertices);
        ((Buffer) outerBuffer).position(0);

        // Внутренний контур смещен на один пиксель внутрь
        innerVertices[0] = outerVertices[0] + 1;
        // The same example gives the inner corners (6,16), (14,16), (14,24), (6,24). With radius 0
        // the inner square is turned inside out.
        innerVertices[1] = outerVertices[1] + 1;

        innerVertices[3] = outerVertices[3] - 1;
        innerVertices[4] = outerVertices[4] + 1;

        innerVertices[6] = outerVertices[6] - 1;
        innerVertices[7] = outerVertices[7] - 1;

        innerVertices[9] = outerVertices[9] + 1;
        innerVertices[10] = outerVertices[10] - 1;

        innerBuffer.put(innerVertices);
        ((Buffer) innerBuffer).position(0);
    }


    /**
     * Сами манипуляции с отрисовкой прямоугольника
     *
     * @param mvpMatrix матрица модели-вида-проекции
     */
    public final void draw(float[] mvpMatrix) {
        // glCreateProgram returns 0 on failure, and the field starts at -1. Either way nothing is
        // drawn.
        if (mProgram <= 0)
            return;

        // Добавляем в ОЕ программу
        GLES20.glUseProgram(mProgram);

        // Blending uses the alpha of each color. Both colors currently have alpha 1.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glLineWidth(1f);

        // включаем массив атрибутов вершины
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Подготавливаем координаты фигуры
        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvpMatrix, 0);
        // The stride of 12 bytes is three floats per vertex, with no padding.
        GLES20.glVertexAttribPointer(mPositionHandle, 3,
                GLES20.GL_FLOAT, false,
                12, outerBuffer);

        // Задаем цвет фигуры
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);

        // Рисуем квадрат
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);

        // The inner loop is drawn after the outer one, in shadowColor, one pixel inside it.
        GLES20.glVertexAttribPointer(mPositionHandle, 3,
                GLES20.GL_FLOAT, false,
                12, innerBuffer);

        // Задаем цвет фигуры
        GLES20.glUniform4fv(mColorHandle, 1, shadowColor, 0);

        // Рисуем квадрат
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);

        // Отключить массив атрибутов вершин
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }
}
