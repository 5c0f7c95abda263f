package bralador;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest extends Phone {

    @Test
    public void startShowsTheMainMenu() {
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < m.gameForm.size(); i++) {
            entries.append(m.gameForm.getString(i)).append(' ');
        }
        assertEquals("黑白棋.菜单", m.gameForm.getTitle());
        assertEquals("新一局 选项 颜色设置 棋局回顾 战绩 帮助 退出 ", entries.toString());
    }
}
