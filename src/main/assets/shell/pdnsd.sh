#!/system/bin/sh
# pdnsd.sh start <listen address> <dns 1> <dns 2> | stop
# Answers DNS on <listen address>:8395, asking the two servers over TCP.
DIR=/data/data/swit.speed.play/files

case "$1" in
start)
	cat > $DIR/pdnsd.conf <<CONF
global {
	perm_cache = 0;
	cache_dir = "$DIR";
	pid_file = "$DIR/pdnsd.pid";
	server_ip = $2;
	server_port = 8395;
	query_method = tcp_only;
	min_ttl = 15m;
	max_ttl = 1w;
	timeout = 10;
	daemon = on;
}
server {
	label = "dns";
	ip = $3, $4;
	timeout = 5;
}
CONF
	$DIR/pdnsd -c $DIR/pdnsd.conf
	;;
stop)
	[ -f $DIR/pdnsd.pid ] && kill `cat $DIR/pdnsd.pid`
	rm -f $DIR/pdnsd.pid $DIR/pdnsd.conf
	;;
esac
