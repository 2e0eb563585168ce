/*
 * Sends scan-screen statistics through StatisticsReporter, one event per method, each identified
 * by its operateId. Arguments are written as strings into entrance, tab or remark; booleans become
 * 1 for true and 2 for false.
 */
package unnamed;

public class ScanEventReporter {

  public static void reportCardClick(boolean accept) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "exa_card_cli";
    // 1 when the card was accepted, 2 otherwise.
    bean.entrance = String.valueOf(accept ? 1 : 2);

    StatisticsReporter.report(bean);
  }

  public static void reportCardShow(int type) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "exa_card_show";
    bean.remark = String.valueOf(type);

    StatisticsReporter.report(bean);
  }

  public static void reportCardDeal(int type, int position, int count) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "exa_card_deal";
    // position goes in entrance, count in tab and the card type in remark.
    bean.entrance = String.valueOf(position);
    bean.tab = String.valueOf(count);
    bean.remark = String.valueOf(type);

    StatisticsReporter.report(bean);
  }

  public static void reportIgnoreEnter(int type) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "exa_ign_enter";
    bean.entrance = String.valueOf(type);

    StatisticsReporter.report(bean);
  }

  public static void reportScanShow(Boolean idle) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "exa_scan_show";

    // A null argument leaves entrance unset, so a third state is reported apart from 1 and 2.
    if (idle != null) {
      bean.entrance = String.valueOf(idle ? 1 : 2);
    }

    StatisticsReporter.report(bean);
  }

  public static void reportSearchShow(Boolean isEmpty) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "exa_sea_show";

    if (isEmpty != null) {
      bean.entrance = String.valueOf(isEmpty ? 1 : 2);
    }

    StatisticsReporter.report(bean);
  }
}
