#!/system/bin/sh
# redsocks.sh start <socks port> | stop
# Redirects TCP that iptables sends to 127.0.0.1:8394 into the SOCKS5 forwarder at 127.0.0.1:<socks port>.
DIR=/data/data/swit.speed.play/files

case "$1" in
start)
	cat > $DIR/redsocks.conf <<CONF
base {
	log_debug = off;
	log_info = off;
	daemon = on;
	redirector = iptables;
}
redsocks {
	local_ip = 127.0.0.1;
	local_port = 8394;
	ip = 127.0.0.1;
	port = $2;
	type = socks5;
}
CONF
	$DIR/redsocks -p $DIR/redsocks.pid -c $DIR/redsocks.conf
	;;
stop)
	[ -f $DIR/redsocks.pid ] && kill `cat $DIR/redsocks.pid`
	rm -f $DIR/redsocks.pid $DIR/redsocks.conf
	;;
esac
