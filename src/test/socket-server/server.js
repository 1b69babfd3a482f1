// Socket.IO server for SocketTest on 127.0.0.1: prints its port, sends each client its token and some typed
// payloads, and echoes what the client emits as "hello".
const http = require('http').createServer();
const { Server } = require('socket.io');

const io = new Server(http);
io.on('connection', (socket) => {
  socket.emit('welcome', { token: socket.handshake.query.token ?? null, nested: { list: [1, 'two'] } });
  socket.emit('list', [1, 'two', { three: true }]);
  socket.emit('status', 'ready');
  socket.emit('count', 7);
  socket.emit('big', 5000000000);
  socket.emit('ignored', 'not listed');
  socket.on('hello', (data) => socket.emit('echo', data));
});
http.listen(0, '127.0.0.1', () => console.log(http.address().port));
