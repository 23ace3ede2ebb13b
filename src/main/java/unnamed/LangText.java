/*
 * Loads per-language string tables from resources and hands out strings by packed key, with
 * placeholder substitution and width-based line wrapping. loadLangCodes must run first for
 * loadTable to pick a language-specific file, and each loadTable call reads one group of strings
 * through readTextBlock into the shared textTable. readTextBlock also rewrites the static
 * langOffsets, which getText uses to turn a global string index into a position in a table. Keys
 * for every loaded table are therefore resolved against the layout of the most recently read file.
 * formatText and wrapText work on char arrays alone.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

// 语言支持类
public final class LangText {
    // 文本表索引偏移量数组
    private static int[] langOffsets;
    // 当前语言索引，-1 表示未指定
    private static int langIndex = -1;
    // 所有语言名称数组
    private static char[][] langStrings;
    // 语言代码数组（每种语言两个字符）
    private static char[] langCodes;
    // 多语言文本表
    private static char[][][] textTable;

    private LangText() {
    }

    // 按当前语言加载指定编号的文本表
    public static void loadTable(int langId, String resPath) {
        // With no code list loaded the path is used unchanged. Otherwise the two code characters
        // of the chosen language go before the last '.', so codes xy turn "/t.bin" into
        // "/txy.bin"; the path must contain a '.'.
        if (langCodes != null) {
            // 使用指定的 langIndex，如果为 -1 则回退到语言 0
            int langIdx = langIndex == -1 ? 0 : langIndex;
            // 在资源路径的扩展名前插入两位语言代码
            resPath = new StringBuffer(resPath)
                    .insert(resPath.lastIndexOf('.'), langCodes != null ?
                            new char[]{langCodes[langIdx << 1], langCodes[(langIdx << 1) + 1]} : null)
                    .toString();
        }

        // 读取文本块
        char[][] text = readTextBlock(resPath, langId);
        // 若文本表未初始化则创建
        if (textTable == null) {
            // Sized once, on the first load, from the group count that readTextBlock has just
            // read; later loads reuse this array.
            textTable = new char[langOffsets == null ? 0 : langOffsets.length - 1][][];
        }

        // 存储读取的文本表
        textTable[langId] = text;

    }

    // 检查指定文本表是否已加载
    public static boolean isTableLoaded(int langId) {
        return textTable != null && textTable[langId] != null;
    }

    // 读取指定ID的文本块
    private static char[][] readTextBlock(String path, int index) {
        char[][] result = null;

        try {
            // The resource starts with an unsigned byte group count N, then N shorts giving each
            // group's string count, then every string in readUTF form, group after group.
            DataInputStream dataStream = ResourceLoader.openResource(path);
            try {
                // 读取文本组数量
                int elementCount = dataStream.readUnsignedByte();
                // 初始化偏移量数组
                langOffsets = new int[elementCount + 1];

                // Offsets are running sums starting at 0: counts 3 and 2 give {0, 3, 5}.
                int totalOffset = 0;

                // 读取各元素的偏移量
                for (int i = 0; i < elementCount; i++) {
                    // 累加长度
                    totalOffset += dataStream.readShort();
                    // 记录偏移
                    langOffsets[i + 1] = totalOffset;
                }

                // 获取文本偏移范围
                int startOffset = langOffsets[index];
                // An index at or beyond N throws here, which is caught and gives null.
                int endOffset = langOffsets[index + 1];

                // 中间缓存
                result = new char[endOffset - startOffset][];

                String text;
                // The stream is read in order, so earlier groups' strings are read and dropped;
                // with offsets {0, 3, 5} index 1 reads five strings and keeps the last two.
                int i = 0;

                // 读取指定范围内的文本元素
                for (int j = 0; j < endOffset; j++) {
                    // 读取 UTF-8 编码文本
                    text = dataStream.readUTF();

                    if (text == null) {
                        return result;
                    }

                    // 仅复制有效范围内的元素
                    if (j >= startOffset) {
                        result[i++] = text.toCharArray();
                    }
                }
            } finally {
                // 关闭流
                dataStream.close();
            }
        } catch (Exception ignored) {
        }

        // A failure before the result array exists gives null; a failure midway leaves the unread
        // slots null.
        return result;
    }

    // 释放指定文本表
    public static void unloadTable(int langId) {
        if (isTableLoaded(langId)) {
            textTable[langId] = null;
        }
    }

    // 根据键值获取文本内容
    public static char[] getText(int key) {
        // A key packs the table number in its high 16 bits and the global string index in its low
        // 16. Key 0x10004 with offsets {0, 3, 5} is table 1, index 4, so it returns the second
        // string of table 1. Negative keys and indexes outside the table give null; the table must
        // be loaded.
        char[] result = null;

        if (key >= 0) {
            // 取低16位作为文本索引，高16位作为文本表编号
            final int idx = key & 0xFFFF;
            final int langId = key >>> 16;
            final int textIdx = idx - langOffsets[langId];
            final char[][] langText = textTable[langId];

            if (textIdx >= 0 && textIdx < langText.length) {
                // 返回对应文本
                result = langText[textIdx];
            }
        }

        return result;
    }

    // 获取当前语言索引
    public static int getLangIndex() {
        return langIndex;
    }

    // 设置当前语言索引
    public static void setLangIndex(int index) {
        langIndex = index;
    }

    // 加载所有可用语言名称和语言代码
    public static void loadLangCodes() {
        // /langs.utf8 starts with a short holding two characters per language, then for each
        // language its name and a code string whose first two characters are copied into
        // langCodes. A failure keeps whatever was read before it.
        try {
            DataInputStream is = ResourceLoader.openResource("/langs.utf8");
            try {
                // 读取语言代码字符总数
                int totalEntries = is.readShort();
                // 计算语言数量
                int langCount = totalEntries / 2;
                // 存储语言名称
                langStrings = new char[langCount][];
                // 存储语言代码
                langCodes = new char[totalEntries];

                // 读取每个语言的名称和语言代码
                for (int i = 0; i < langStrings.length; i++) {
                    langStrings[i] = is.readUTF().toCharArray();
                    // 拷贝语言代码
                    System.arraycopy(is.readUTF().toCharArray(), 0, langCodes, i << 1, 2);
                }
            } finally {
                is.close();
            }
        } catch (Exception ignored) {
        }
    }

    // 根据索引获取语言名称
    public static char[] getLangString(int index) {
        return langStrings[index];
    }

    // 获取可用语言数量
    public static int getLangCount() {
        if (langStrings == null) {
            // Reports one language when no list was loaded, matching loadTable's use of the plain
            // path.
            return 1;
        }
        return langStrings.length;
    }

    // 格式化字符数组，处理参数替换
    public static char[] formatText(char[] text, char[][] params) {
        // Replaces $0 to $9 with params[0] to params[9] and turns $$ into one $; a $ followed by
        // anything else stays as written. "Hi $0!" with params {"Bob"} becomes "Hi Bob!". A digit
        // at or beyond params.length throws.
        if (params != null) {
            if (params.length > 0) {
                // 文本长度
                int textLength = text.length;
                // 参数标记状态
                boolean paramFlag = false;
                // 字符串缓冲区
                StringBuffer buffer = new StringBuffer();
                int currentPos = 0;

                // 遍历文本字符
                for (int i = 0; i < textLength; i++) {
                    char ch = text[i];

                    if (ch == '$') {
                        // The previous character was '$', so text up to and including it is copied
                        // and this second '$' is skipped.
                        if (paramFlag) {
                            int charCount = i - currentPos;
                            if (charCount != 0) {
                                // 追加非参数部分
                                buffer.append(text, currentPos, charCount);
                            }
                            currentPos = i + 1;
                        }

                        paramFlag = !paramFlag;
                        continue;
                    }

                    // 检查参数索引标记
                    if (paramFlag && ch >= '0' && ch <= '9') {
                        // i - 1 leaves the '$' before the digit out of the copied text.
                        int charCount = i - 1 - currentPos;
                        if (charCount != 0) {
                            // 追加参数前部分
                            buffer.append(text, currentPos, charCount);
                        }

                        // 追加替换参数
                        buffer.append(params[ch - '0']);

                        currentPos = i + 1;
                    }

                    // Any other character ends a pending marker, so "$a" keeps its '$'.
                    paramFlag = false;
                }

                // currentPos stays 0 only when nothing was replaced, and then the same array is
                // returned rather than a copy.
                if (currentPos != 0) {
                    // 追加剩余部分
                    int charCount = textLength - currentPos;
                    if (charCount != 0) {
                        buffer.append(text, currentPos, charCount);
                    }

                    text = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), text, 0);
                }
            }
        }

        return text;
    }

    // 根据显示宽度断行文本
    public static char[][] wrapText(TextMeasurer canvas, char[] text, int maxWidth) {
        // 文本长度
        int length = text.length;
        // 行结果向量
        Vector result = new Vector();

        // Empty text gives one empty line. Otherwise lines are built in lineBuffer and closed at a
        // newline, at the last character, or on overflowing maxWidth as measured by
        // canvas.textWidth; the last character always closes a line.
        if (length == 0) {
            result.addElement(text);
        } else {
            // 当前行起始位置
            int i = 0;
            // 断行位置
            int j = 0;
            // 断行缓冲区长度
            int breakLength = 0;
            // 当前行缓冲
            StringBuffer lineBuffer = new StringBuffer();

            for (int k = 0; k < length; k++) {
                char ch = text[k];
                // 换行标志
                boolean break_char = false;

                // Newline, U+0082, zero-width space and soft hyphen only mark break points and are
                // never copied into a line.
                if (ch != '\n'
                        && ch != '\u0082'
                        && ch != '\u200b'
                        && ch != '\u00ad') {
                    lineBuffer.append(ch);
                }

                // 检查是否需要换行
                if (ch == ' '
                        || k == length - 1
                        || ch == '\n') {
                    // 计算当前行宽度
                    int wordLength = lineBuffer.length();
                    // A trailing space is left out when measuring, so a line may end right at
                    // maxWidth.
                    if (ch == ' ') {
                        wordLength--;
                    }
                    // 文字缓冲区
                    char[] wordBuffer = new char[wordLength];
                    if (wordLength != 0) {
                        // 复制文字缓冲区
                        lineBuffer.getChars(0, wordLength, wordBuffer, 0);
                    }
                    // 计算文字宽度
                    int wordWidth = canvas.textWidth(wordBuffer, 0, wordLength);

                    // With each char one unit wide and maxWidth 7, in "aa bb cc" the spaces at 2
                    // and 5 fit and are recorded; at the end "aa bb cc" measures 8, so the line is
                    // cut back to "aa bb", scanning resumes after index 5 and "cc" becomes the
                    // second line.
                    if (wordWidth > maxWidth) {
                        if (j == 0) {
                            // 没有找到断行位置，向前查找可断行字符
                            boolean keepBreak = false;
                            int lineWordOffset = 0;

                            // With no fitting space on this line, walk back for a hint character
                            // or any character above U+3000, such as CJK text, and keep the
                            // longest prefix ending there that fits.
                            for (int l = k; l >= i; l--) {
                                if (text[l] == '\u0082'
                                        || text[l] == '\u200b'
                                        || text[l] == '\u00ad'
                                        || text[l] > '　') {
                                    // 软连字符处断行时需要为 '-' 预留宽度
                                    boolean hyphen = text[l] == '\u00ad';
                                    int availableWidth = maxWidth;
                                    if (hyphen) {
                                        // A soft hyphen break appends '-', so its width is
                                        // reserved first.
                                        availableWidth -= canvas.textWidth(new char[]{'-'}, 0, 1);
                                    }

                                    if (canvas.textWidth(wordBuffer, 0, lineBuffer.length() - lineWordOffset) <=
                                            availableWidth) {
                                        // 截掉断行位置之后的字符
                                        lineBuffer.setLength(lineBuffer.length() - lineWordOffset);
                                        if (hyphen) {
                                            // 添加连字符
                                            lineBuffer.append('-');
                                        }
                                        k = l;
                                        keepBreak = true;
                                        break;
                                    }
                                } else {
                                    lineWordOffset++;
                                }
                            }

                            if (!keepBreak) {
                                // 逐字尝试断行
                                for (int l = 2; l <= lineBuffer.length(); l++) {
                                    if (canvas.textWidth(wordBuffer, 0, l) > maxWidth) {
                                        lineBuffer.setLength(l - 1);
                                        k = i + (l - 1) - 1;
                                    }
                                }
                            }
                        } else {
                            // 回退到上一个空格断行位置
                            lineBuffer.setLength(breakLength);
                            k = j;
                        }

                        break_char = true;
                    } else {
                        if (k == length - 1 || ch == '\n') {
                            break_char = true;
                        } else {
                            // 记录空格断行位置
                            j = k;
                            // breakLength excludes the space, so a cut here ends the line at the
                            // word before it; resuming at k = j then skips that space.
                            breakLength = lineBuffer.length() - 1;
                        }
                    }
                }

                if (break_char) {
                    // 当前行缓冲区
                    char[] lineChars = new char[lineBuffer.length()];
                    if (lineChars.length != 0) {
                        // 复制行缓冲区
                        lineBuffer.getChars(0, lineChars.length, lineChars, 0);
                    }

                    // 重置行缓冲区
                    lineBuffer = new StringBuffer();
                    result.addElement(lineChars);

                    j = 0;
                    breakLength = 0;
                    i = k + 1;
                }
            }

        }

        char[][] wrapped = new char[result.size()][];

        for (int i = 0; i < wrapped.length; i++) {
            wrapped[i] = (char[]) result.elementAt(i);
        }

        return wrapped;
    }

}
