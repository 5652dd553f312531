package oms.mmc.fu.core.ui;

/**
 * 灵符殿首页：本应用中即灵符殿分类页
 */
public class MainActivity extends FyChoiceActivity {
}
