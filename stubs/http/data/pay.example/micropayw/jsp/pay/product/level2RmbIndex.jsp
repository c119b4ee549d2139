<html><head><meta charset="utf-8"><title>Level-2 行情服务</title></head><body><h3>Level-2 行情服务</h3><p>Level-2 行情提供十档买卖盘、逐笔成交与委托队列，按月订购，开通后在个股页查看。</p></body></html>
