package com;

import javax.microedition.lcdui.Graphics;

/**
 * 动画接口
 */
public interface Renderable {
    /**
     * 用于获取当前动画显示帧索引
     *
     * @return 索引
     */
    int getFrameIndex();

    /**
     * 用于动画绘制
     *
     * @param g 绘图上下文
     */
    void draw(Graphics g);

    /**
     * 用于判断动画是否结束
     *
     * @return 状态
     */
    boolean isFinished();
}
